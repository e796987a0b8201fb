/*
 * Fetches the rows of one packing list, filtered by search text, and hands the parsed response to
 * the view. Construction immediately calls view.initActivity, so the view must be ready when it
 * creates the presenter. Each list call turns loading on and turns it off again on failure and on
 * every response.
 */
package com.jalleza.pos.activity.transfer.packinglist.detail

import com.jalleza.pos.data.model.transfer_packinglist.ResponseTransferPackinglist
import com.jalleza.pos.network.ApiService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TransferPackingListDetailPresenter(val view: TransferPackingListDetailContract.View) :

    TransferPackingListDetailContract.Presenter {

    init {
        view.initActivity()
    }

    override fun list(no_packinglist: String, search: String) {
        view.onLoading(true)

        ApiService.endpoint.listDataTransferPackinglist(no_packinglist,search).enqueue(object :
            Callback<ResponseTransferPackinglist> {
            override fun onFailure(call: Call<ResponseTransferPackinglist>, t: Throwable) {
                view.onLoading(false)
            }

            override fun onResponse(
                call: Call<ResponseTransferPackinglist>,
                response: Response<ResponseTransferPackinglist>
            ) {
                view.onLoading(false)
                // A non-success status only hides the loading indicator, and onResult is not
                // called.
                if (response.isSuccessful){
                    val responseTransferPackinglist = response.body()

                    // A successful response with an empty body throws at the !!.
                    view.onResult(responseTransferPackinglist!!)

                }

            }

        })
    }
}
