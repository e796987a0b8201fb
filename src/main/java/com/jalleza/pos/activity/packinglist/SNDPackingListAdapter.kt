/*
 * Declares an adapter class for the packing list that has no members.
 */
package com.jalleza.pos.activity.packinglist

class SNDPackingListAdapter{
}
