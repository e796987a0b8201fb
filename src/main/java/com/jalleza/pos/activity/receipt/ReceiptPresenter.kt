/*
 * Loads a packing list's articles for a store through the shared API endpoint and reports them to
 * the receipt view. Creating the presenter calls initActivity at once, so the view sets itself up
 * at that point.
 */
package com.jalleza.pos.activity.receipt

import com.jalleza.pos.data.model.article.ResponseArticleList
import com.jalleza.pos.network.ApiService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReceiptPresenter(val view: ReceiptContract.View): ReceiptContract.Presenter {

    init {
        view.initActivity()
    }

    override fun listArticle(no_pl: String, id_store: String) {
        // The spinner is turned on before the asynchronous call and turned off in both callbacks;
        // only a successful response reaches onResultArticle, while failures and error codes just
        // stop the loading state.
        view.onLoadingArticle(true)
        ApiService.endpoint.listReceipt(no_pl, id_store)
            .enqueue(object: Callback<ResponseArticleList> {
                override fun onFailure(call: Call<ResponseArticleList>, t: Throwable) {
                    view.onLoadingArticle(false)
                }

                override fun onResponse(call: Call<ResponseArticleList>, response: Response<ResponseArticleList>) {
                    view.onLoadingArticle(false)
                    if(response.isSuccessful) {
                        val responseArticle = response.body()
                        view.onResultArticle(responseArticle!!)
                    }
                }
            })
    }
}
