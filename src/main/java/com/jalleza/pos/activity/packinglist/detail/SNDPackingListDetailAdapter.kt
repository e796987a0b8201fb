/*
 * Declares an adapter class for the packing-list detail that has no members.
 */
package com.jalleza.pos.activity.packinglist.detail

class SNDPackingListDetailAdapter{
}
