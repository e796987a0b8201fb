/*
 * Loads the return list from the API and hands it to the view. Creating the presenter calls the
 * view's initActivity right away, so the view must be ready for that call before it creates the
 * presenter.
 */
package com.jalleza.pos.activity.retur

import com.jalleza.pos.data.model.retur.ResponseReturList
import com.jalleza.pos.network.ApiService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReturPresenter(val view: ReturContract.View) : ReturContract.Presenter {

    init {
        view.initActivity()
    }

    override fun listRetur(id_store: String, id_user: String) {
        view.onLoadingRetur(true)
        ApiService.endpoint.listRetur(id_store, id_user).enqueue(object : Callback<ResponseReturList> {
            override fun onFailure(call: Call<ResponseReturList>, t: Throwable) {
                view.onLoadingRetur(false)
            }

            override fun onResponse(
                call: Call<ResponseReturList>,
                response: Response<ResponseReturList>
            ) {
                // Loading is switched off on every reply. Only a successful response reaches
                // onResultRetur, and a missing body then throws at !!.
                view.onLoadingRetur(false)
                if (response.isSuccessful) {
                    val data = response.body()
                    view.onResultRetur(data!!)
                }
            }

        })
    }

}
