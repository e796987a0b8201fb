/*
 * Declares the view and presenter roles for the mutasi stock-count screen: the presenter loads a
 * list by detail id, and the view receives results and loading state.
 */
package com.jalleza.pos.activity.stockcount.mutasi

import com.jalleza.pos.data.model.stockcount.ResponseStockcountList

interface StockCountMutasiContract {
    interface View {
        fun initActivity()
        fun onResultStockcountList(responseStockcountList: ResponseStockcountList)
        fun onLoadingStockcountList(loading: Boolean)
    }

    interface Presenter {
        fun listStockcount(id_stockcount_detail: String)
    }
}
