/*
 * Declares the packing-list contract interface, which has no members.
 */
package com.jalleza.pos.activity.packinglist

interface SNDPackingListContract {
}
