/*
 * Declares the packing-list screen's MVP contract: the view handles setup, loading state and
 * results, and the presenter loads lists per store id.
 */
package com.jalleza.pos.activity.receipt.packinglist

import com.jalleza.pos.data.model.packinglist.ResponsePackinglist

interface PackingListContract {

    interface View {
        fun initActivity()
        fun onLoadingPackinglist(loading: Boolean)
        fun onResultPackinglist(responsePackinglist: ResponsePackinglist)
    }
    interface Presenter {
        fun listPackinglist(id_store: String)
    }
}
