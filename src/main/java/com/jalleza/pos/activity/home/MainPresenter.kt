/*
 * Fetches the home menu list for a user id through ApiService and reports back to its view.
 * Creating it calls the view's initActivity at once, so the view must be able to take that call
 * during construction.
 */
package com.jalleza.pos.activity.home

import com.jalleza.pos.data.model.menu.ResponseMenuList
import com.jalleza.pos.network.ApiService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainPresenter (
    val view: MainContract.View): MainContract.Presenter {

    init {
        view.initActivity()
    }

    override fun listMenu(keyword: String) {
        // The spinner turns on before the request and off on both success and failure.
        view.onLoadingMenu(true)
        ApiService.endpoint.listMenu(keyword)
            .enqueue(object : Callback<ResponseMenuList> {
                override fun onFailure(call: Call<ResponseMenuList>, t: Throwable) {
                    view.onLoadingMenu(false)
                }
                override fun onResponse(call: Call<ResponseMenuList>, response: Response<ResponseMenuList>) {
                    view.onLoadingMenu(false)
                    // Non-2xx replies only stop the spinner; a 2xx reply with no body throws at
                    // the !!.
                    if (response.isSuccessful) {
                        val responseMenu = response.body()
                        view.onResultMenu(responseMenu!!)
                    }
                }
            })
    }
}
