/*
 * Declares the view/presenter pair for the packing list detail screen: the presenter loads rows
 * for a packing list number and search text, and the view shows loading and results.
 */
package com.jalleza.pos.activity.transfer.packinglist.detail

import com.jalleza.pos.data.model.transfer_packinglist.ResponseTransferPackinglist

interface TransferPackingListDetailContract {
    interface View {
        fun initActivity()
        fun onLoading(loading: Boolean)
        fun onResult(responseTransferPackinglist: ResponseTransferPackinglist)
    }
    interface Presenter {
        fun list(nomor_packinglist: String, search_data:String)
    }
}
