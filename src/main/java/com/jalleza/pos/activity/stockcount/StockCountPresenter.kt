/*
 * Loads a store's stock count list and reports it to the view. Construction calls initActivity
 * immediately. listStockcount turns loading on, enqueues the ApiService request, and turns loading
 * off on any outcome. Only a successful response reaches onResultStockcountList. Error codes and
 * failures just stop the spinner.
 */
package com.jalleza.pos.activity.stockcount

import com.jalleza.pos.data.model.stockcount.ResponseStockcountList
import com.jalleza.pos.network.ApiService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StockCountPresenter(val view: StockCountContract.View) : StockCountContract.Presenter{

    init {
        view.initActivity()
    }

    override fun listStockcount(id_store:String) {
        view.onLoadingStockcountList(true)
        ApiService.endpoint.listStockcount(id_store).enqueue(object : Callback<ResponseStockcountList>{

            override fun onFailure(call: Call<ResponseStockcountList>, t: Throwable) {
                view.onLoadingStockcountList(false)
            }

            override fun onResponse(
                call: Call<ResponseStockcountList>,
                response: Response<ResponseStockcountList>
            ) {
                view.onLoadingStockcountList(false)
                if (response.isSuccessful){
                    // A successful response with no body throws here, and the view then gets no
                    // result.
                    val responseStockcountlist = response.body()!!

                    view.onResultStockcountList(responseStockcountlist)
                }

            }
        })
    }


}
