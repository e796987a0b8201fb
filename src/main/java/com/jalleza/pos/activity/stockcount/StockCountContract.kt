/*
 * The stock count contract has two sides. The view handles setup, loading-state and result
 * callbacks, and the presenter loads a list by store id.
 */
package com.jalleza.pos.activity.stockcount

import com.jalleza.pos.data.model.stockcount.ResponseStockcountList

interface StockCountContract {

    interface View {

        fun initActivity()
        fun onLoadingStockcountList(loading:Boolean)
        fun onResultStockcountList(responseStockcountList: ResponseStockcountList)

    }

    interface Presenter {

        fun listStockcount(id_store: String)
    }

}
