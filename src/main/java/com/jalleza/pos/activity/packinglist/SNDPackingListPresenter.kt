/*
 * Declares a presenter class for the packing list that has no members.
 */
package com.jalleza.pos.activity.packinglist

class SNDPackingListPresenter{
}
