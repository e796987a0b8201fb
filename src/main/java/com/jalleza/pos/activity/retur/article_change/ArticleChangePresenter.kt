/*
 * Fetches the exchange list for an id_store, artikel and warna from the API and hands it to the
 * view. Building the presenter calls view.initActivity at once, so the view must be ready before
 * construction. Each listArticleChange call turns loading on and turns it off when a reply or
 * failure arrives. Only successful replies reach onResultArticleChange.
 */
package com.jalleza.pos.activity.retur.article_change

import com.jalleza.pos.data.model.article_change.ResponseArticleChange
import com.jalleza.pos.network.ApiService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ArticleChangePresenter(val view: ArticleChangeContract.View) : ArticleChangeContract.Presenter {
    init {
        view.initActivity()
    }

    override fun listArticleChange(id_store: String, artikel: String, warna: String) {
        view.onLoadingArticleChange(true)
        ApiService.endpoint.listChangeArticle(id_store, artikel, warna)
            .enqueue(object : Callback<ResponseArticleChange> {
                override fun onFailure(call: Call<ResponseArticleChange>, t: Throwable) {
                    view.onLoadingArticleChange(false)
                }

                override fun onResponse(
                    call: Call<ResponseArticleChange>,
                    response: Response<ResponseArticleChange>
                ) {
                    view.onLoadingArticleChange(false)
                    if (response.isSuccessful) {
                        val responseArticleChange = response.body()
                        // A successful reply must have a body, or !! throws.
                        view.onResultArticleChange(responseArticleChange!!)
                    }
                }
            })
    }
}
