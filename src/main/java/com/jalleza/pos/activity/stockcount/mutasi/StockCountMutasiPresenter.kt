/*
 * Fetches the mutasi list for one stock-count detail id and hands it to the view. The constructor
 * calls view.initActivity at once, so the view must be ready to set up its UI when it builds the
 * presenter. Both callbacks clear the loading state before anything else.
 */
package com.jalleza.pos.activity.stockcount.mutasi

import com.jalleza.pos.data.model.stockcount.ResponseStockcountList
import com.jalleza.pos.network.ApiService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StockCountMutasiPresenter(val view : StockCountMutasiContract.View): StockCountMutasiContract.Presenter{

    init {
        view.initActivity()
    }

    override fun listStockcount(id_stockcount_detail: String) {
        view.onLoadingStockcountList(true)
        ApiService.endpoint.listStockcountMutasi(id_stockcount_detail).enqueue(object: Callback<ResponseStockcountList> {
            override fun onFailure(call: Call<ResponseStockcountList>, t: Throwable) {
                view.onLoadingStockcountList(false)
            }
            override fun onResponse(call: Call<ResponseStockcountList>, response: Response<ResponseStockcountList>) {
                view.onLoadingStockcountList(false)
                // Only a successful status delivers a result; error statuses and network failures
                // end loading without notifying the view further.
                if (response.isSuccessful){
                    val responseStockcountlist = response.body()
                    view.onResultStockcountList(responseStockcountlist!!)
                }
            }
        })
    }

}
