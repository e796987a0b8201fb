/*
 * Loads the packing lists for one store through the shared Retrofit endpoint and sends them to the
 * view. The constructor calls view.initActivity immediately, so the view sets itself up during
 * presenter construction. Each request turns loading on, then turns it off on both failure and
 * response.
 */
package com.jalleza.pos.activity.transfer.receipt.list

import com.jalleza.pos.data.model.packinglist.ResponsePackinglist
import com.jalleza.pos.network.ApiService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TransferListReceiptPresenter(val view: TransferListReceiptContract.View): TransferListReceiptContract.Presenter {

    init {
        view.initActivity()
    }

    override fun listPackinglist(id_store: String) {
        view.onLoadingPackinglist(true)

        ApiService.endpoint.listTransferReceipt(id_store)
            .enqueue(object : Callback<ResponsePackinglist> {
                override fun onFailure(call: Call<ResponsePackinglist>, t: Throwable) {
                    view.onLoadingPackinglist(false)
                }

                override fun onResponse(
                    call: Call<ResponsePackinglist>,
                    response: Response<ResponsePackinglist>
                ) {
                    view.onLoadingPackinglist(false)
                    // A non-2xx response only clears the spinner and delivers no data.
                    if (response.isSuccessful) {
                        val responsePackinglist = response.body()
                        // A successful response with no body throws NullPointerException here.
                        view.onResultPackinglist(responsePackinglist!!)
                    }
                }

            })

    }
}
