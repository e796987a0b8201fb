/*
 * Loads the article list for one packing list and store through the shared Retrofit endpoint and
 * reports back to the view. The constructor calls view.initActivity at once, so the view must be
 * able to set itself up before it holds the presenter reference. Each request turns loading on,
 * then turns it off in both callbacks.
 */
package com.jalleza.pos.activity.transfer.receipt

import com.jalleza.pos.data.model.article.ResponseArticleList
import com.jalleza.pos.network.ApiService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TransferReceiptPresenter(val view: TransferReceiptContract.View): TransferReceiptContract.Presenter {

    init {
        view.initActivity()
    }

    override fun listArticle(no_pl: String, id_store: String) {
        view.onLoadingArticle(true)

        ApiService.endpoint.listTransferReceipt(no_pl, id_store)
            .enqueue(object : Callback<ResponseArticleList> {
                override fun onFailure(call: Call<ResponseArticleList>, t: Throwable) {
                    view.onLoadingArticle(false)
                }

                override fun onResponse(
                    call: Call<ResponseArticleList>,
                    response: Response<ResponseArticleList>
                ) {
                    view.onLoadingArticle(false)
                    // A non-2xx response clears the loading state but delivers nothing.
                    if (response.isSuccessful) {
                        val responseArticle = response.body()
                        // A successful response with no body throws NullPointerException here.
                        view.onResultArticle(responseArticle!!)
                    }
                }

            })

    }
}
