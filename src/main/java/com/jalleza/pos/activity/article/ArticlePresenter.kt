/*
 * Fetches the article list asynchronously through ApiService.endpoint and reports back to the
 * view. Its init calls view.initActivity immediately, so constructing the presenter sets the view
 * up. Each request turns loading on, and both callbacks turn it off first.
 */
package com.jalleza.pos.activity.article

import com.jalleza.pos.data.model.article.ResponseArticleList
import com.jalleza.pos.network.ApiService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ArticlePresenter(val view: ArticleContract.View) : ArticleContract.Presenter {
    init {
        view.initActivity()
    }

    override fun listArticle(id_store: String, qrcode: String, artikel: String, warna: String) {
        view.onLoadingArticle(true)
        ApiService.endpoint.listArticle(id_store, qrcode, artikel, warna)
                .enqueue(object: Callback<ResponseArticleList> {
                    override fun onFailure(call: Call<ResponseArticleList>, t: Throwable) {
                        view.onLoadingArticle(false)
                    }
                    override fun onResponse(call: Call<ResponseArticleList>, response: Response<ResponseArticleList>) {
                        view.onLoadingArticle(false)
                        // Only a successful response reaches the view; failures and error codes
                        // just stop loading and leave the list as it was, and a successful
                        // response with no body throws at !!.
                        if (response.isSuccessful) {
                            val responseArticle = response.body()
                            view.onResultArticle(responseArticle!!)
                        }
                    }
                })
    }
}
