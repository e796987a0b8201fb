/*
 * Loads stock count detail rows for a given number through ApiService and reports them to the
 * view. Construction immediately calls back into the view's initActivity.
 */
package com.jalleza.pos.activity.stockcount.detail

import com.jalleza.pos.data.model.stockcount.ResponseStockcountList
import com.jalleza.pos.network.ApiService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StockCountDetailPresenter(val view: StockCountDetailContract.View) :  StockCountDetailContract.Presenter{
    init {
        // This runs inside the constructor, so the view must already be able to initialise itself
        // when the presenter is created.
        view.initActivity()
    }

    override fun listStockcount(nomor_stockcount: String) {
        // Loading is switched on before the call and off in both callbacks. On failure or a
        // non-2xx status, the view gets no result.
        view.onLoadingStockcountList(true)
        ApiService.endpoint.listStockcountDetail(nomor_stockcount).enqueue(object : Callback<ResponseStockcountList> {
            override fun onFailure(call: Call<ResponseStockcountList>, t: Throwable) {
                view.onLoadingStockcountList(false)
            }
            override fun onResponse(call: Call<ResponseStockcountList>, response: Response<ResponseStockcountList>) {
                view.onLoadingStockcountList(false)
                if (response.isSuccessful) {
                    // A successful response with an empty body makes the !! throw a
                    // NullPointerException.
                    val responseStockcountlist = response.body()!!
                    view.onResultStockcountList(responseStockcountlist)
                }
            }
        })
    }
}
