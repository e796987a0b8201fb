/*
 * Loads the article list asynchronously and reports to the view. Building it calls
 * view.initActivity at once; each listArticle call turns loading on, enqueues the Retrofit
 * request, and both callbacks turn loading off before a successful body goes to onResultArticle.
 */
package com.jalleza.pos.activity.stockinput

import com.jalleza.pos.data.model.article.ResponseArticleList
import com.jalleza.pos.network.ApiService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StockInputPresenter (val view: StockInputContract.View):
    StockInputContract.Presenter {

    init {
        view.initActivity()
    }

    override fun listArticle(id_store: String, qrcode: String, artikel: String, warna: String) {
        view.onLoadingArticle(true)
        ApiService.endpoint.listArticle(id_store, qrcode, artikel, warna)
            .enqueue(object : Callback<ResponseArticleList>{
                override fun onFailure(call: Call<ResponseArticleList>, t: Throwable) {
                    view.onLoadingArticle(false)
                }

                override fun onResponse(
                    call: Call<ResponseArticleList>,
                    response: Response<ResponseArticleList>
                ) {
                    view.onLoadingArticle(false)
                    // A failed or non-successful reply only stops the spinner; the view gets no
                    // result and keeps its current rows.
                    if(response.isSuccessful){
                        val responseArticle = response.body()!!
                        view.onResultArticle(responseArticle)
                    }
                }
            })
    }
}
