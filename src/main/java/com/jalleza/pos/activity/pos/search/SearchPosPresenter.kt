/*
 * Drives the article search screen: it asks the API for articles matching the store, QR code,
 * article and colour filters, and reports the loading state and the results back to the contract
 * view.
 */
package com.jalleza.pos.activity.pos.search

import com.jalleza.pos.data.model.article.ResponseArticleList
import com.jalleza.pos.network.ApiService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchPosPresenter(val view: SearchPosContract.View) : SearchPosContract.Presenter {

    init {
        view.initActivity()
    }

    override
    fun listArticle(id_store: String, qrcode: String, artikel: String, warna: String){
        view.onLoadingArticle(true)
        ApiService.endpoint.listArticle(id_store, qrcode, artikel, warna)
            .enqueue(object : Callback<ResponseArticleList> {
                // A network failure only clears the loading indicator, and the view gets no result
                // call.
                override fun onFailure(call: Call<ResponseArticleList>, t: Throwable) {
                    view.onLoadingArticle(false)
                }

                override fun onResponse(call: Call<ResponseArticleList>, response: Response<ResponseArticleList>) {
                    view.onLoadingArticle(false)

                    // A non-2xx response only ends the loading state.
                    if (response.isSuccessful) {
                        val responseArticle = response.body()
                        view.onResultArticle(responseArticle!!)
                    }
                }
            })
    }
}
