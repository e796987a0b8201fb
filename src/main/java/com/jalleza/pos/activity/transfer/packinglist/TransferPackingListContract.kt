/*
 * Declares the packing-list screen's presenter, which loads lists for a store, and the view
 * callbacks it drives for setup, loading state and results.
 */
package com.jalleza.pos.activity.transfer.packinglist

import com.jalleza.pos.data.model.transfer_packinglist.ResponseTransferPackinglist

interface TransferPackingListContract {
    interface Presenter {
        fun list(id_store: String)
    }

    interface View {
        fun initActivity()
        fun onLoading(loading: Boolean)
        fun onResult(responseTransferPackinglist: ResponseTransferPackinglist)
    }
}
