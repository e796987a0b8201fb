/*
 * Declares a presenter class for the packing-list detail that has no members.
 */
package com.jalleza.pos.activity.packinglist.detail

class SNDPackingListDetailPresenter {
}
