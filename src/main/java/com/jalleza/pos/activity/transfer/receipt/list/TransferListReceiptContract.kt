/*
 * Defines the list screen's two sides: the presenter fetches a store's packing lists, and the view
 * shows loading and the result.
 */
package com.jalleza.pos.activity.transfer.receipt.list

import com.jalleza.pos.data.model.packinglist.ResponsePackinglist

interface TransferListReceiptContract {

    interface View {
        fun initActivity()
        fun onLoadingPackinglist(loading: Boolean)
        fun onResultPackinglist(responsePackinglist: ResponsePackinglist)
    }

    interface Presenter {
        fun listPackinglist(id_store: String)
    }
}
