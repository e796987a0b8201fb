/*
 * Pairs a stock count detail screen with a presenter that loads its rows by stock count number and
 * reports loading state and results back.
 */
package com.jalleza.pos.activity.stockcount.detail

import com.jalleza.pos.data.model.stockcount.ResponseStockcountList

interface StockCountDetailContract {
    interface  View {
        fun initActivity()
        fun onLoadingStockcountList(loading: Boolean)
        fun onResultStockcountList(responseStockcountList: ResponseStockcountList)
    }
    interface  Presenter {
        fun listStockcount(nomor_stockcount:String)
    }

}
