/*
 * Loads the store's packing lists through Retrofit and passes them to the view. Its constructor
 * calls view.initActivity at once; each list call turns loading on and enqueues the request, and
 * both callbacks turn loading off, with only a successful reply reaching onResult.
 */
package com.jalleza.pos.activity.transfer.packinglist

import com.jalleza.pos.data.model.transfer_packinglist.ResponseTransferPackinglist
import com.jalleza.pos.network.ApiService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TransferPackingListPresenter (val view: TransferPackingListContract.View) : TransferPackingListContract.Presenter {
    init {
        view.initActivity()
    }

    override fun list(id_store: String) {
        view.onLoading(true)
        ApiService.endpoint.listTransferPackinglist(id_store)
            .enqueue(object : Callback<ResponseTransferPackinglist> {
                override fun onFailure(call: Call<ResponseTransferPackinglist>, t: Throwable) {
                    view.onLoading(false)
                }

                override fun onResponse(
                    call: Call<ResponseTransferPackinglist>,
                    response: Response<ResponseTransferPackinglist>
                ) {
                    view.onLoading(false)
                    if (response.isSuccessful) {
                        // A successful reply with no body makes this throw NullPointerException
                        // instead of reaching the view.
                        val responseTransferPackinglist = response.body()!!
                        view.onResult(responseTransferPackinglist)
                    }
                }
            })
    }
}
