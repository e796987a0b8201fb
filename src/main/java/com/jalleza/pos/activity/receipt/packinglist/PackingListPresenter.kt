/*
 * Fetches a store's packing lists from the shared API endpoint and passes them to the view.
 * Creating the presenter calls initActivity at once, so the view's adapter exists before any
 * result arrives.
 */
package com.jalleza.pos.activity.receipt.packinglist

import com.jalleza.pos.data.model.packinglist.ResponsePackinglist
import com.jalleza.pos.network.ApiService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PackingListPresenter(val view: PackingListContract.View): PackingListContract.Presenter {

    init {
        view.initActivity()
    }

    override fun listPackinglist(id_store: String) {
        // Loading is shown before the call and cleared in both callbacks; a failed or unsuccessful
        // response leaves the current list as it is.
        view.onLoadingPackinglist(true)
        ApiService.endpoint.listPackinglist(id_store)
            .enqueue(object: Callback<ResponsePackinglist> {
                override fun onFailure(call: Call<ResponsePackinglist>, t: Throwable) {
                    view.onLoadingPackinglist(false)
                }

                override fun onResponse(call: Call<ResponsePackinglist>, response: Response<ResponsePackinglist>) {
                    view.onLoadingPackinglist(false)
                    if(response.isSuccessful) {
                        val responsePackinglist = response.body()
                        view.onResultPackinglist(responsePackinglist!!)
                    }
                }
            })
    }
}
