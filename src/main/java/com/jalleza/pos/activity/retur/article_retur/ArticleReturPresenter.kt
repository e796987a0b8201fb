/*
 * Loads the articles of a return transaction from the API asynchronously and reports loading state
 * and results to the view.
 */
package com.jalleza.pos.activity.retur.article_retur

import com.jalleza.pos.data.model.article_retur.ResponseArticleRetur
import com.jalleza.pos.network.ApiService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ArticleReturPresenter(val view: ArticleReturContract.View): ArticleReturContract.Presenter {

    /**
     * Constructing the presenter immediately sets up the view, so the view's layout must already
     * exist.
     */
    init { view.initActivity() }

    override fun listArticleRetur(nomor_transaksi_retur : String) {
        view.onLoadingArticleRetur(true)
        ApiService.endpoint.listReturArticle(nomor_transaksi_retur).enqueue(object :
            Callback<ResponseArticleRetur> {
            // A network failure only stops the loading indicator, and the list keeps its current
            // rows.
            override fun onFailure(call: Call<ResponseArticleRetur>, t: Throwable) {
                view.onLoadingArticleRetur(false)
            }

            override fun onResponse(
                call: Call<ResponseArticleRetur>,
                response: Response<ResponseArticleRetur>
            ) {
                view.onLoadingArticleRetur(false)
                // Apart from hiding the indicator, non-success responses are ignored; a successful
                // response with no body throws at the !!.
                if (response.isSuccessful) {
                    val responseArticleRetur = response.body()!!
                    view.onResultArticleRetur(responseArticleRetur)
                }
            }
        })
    }


}
