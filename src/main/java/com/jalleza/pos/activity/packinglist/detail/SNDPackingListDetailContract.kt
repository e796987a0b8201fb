/*
 * Declares the packing-list detail contract interface, which has no members.
 */
package com.jalleza.pos.activity.packinglist.detail

interface SNDPackingListDetailContract {
}
