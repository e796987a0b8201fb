/*
 * Loads an article list for the stock count search screen and passes it to its view. The
 * constructor calls initActivity on the view straight away. listArticle turns the loading state
 * on, sends the five filters through ApiService asynchronously, and turns loading off again after
 * either outcome.
 */
package com.jalleza.pos.activity.stockcount.search

import com.jalleza.pos.data.model.article.ResponseArticleList
import com.jalleza.pos.network.ApiService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StockCountSearchPresenter(val view: StockCountSearchContract.View) : StockCountSearchContract.Presenter {

    init {
        view.initActivity()
    }

    override fun listArticle(
        id_store: String,
        qrcode: String,
        artikel_lama: String,
        artikel: String,
        warna: String
    ) {
        view.onLoadingArticle(true)
        ApiService.endpoint.listArtikelAll(id_store, qrcode, artikel_lama, artikel, warna)
            .enqueue(object : Callback<ResponseArticleList> {
                override fun onResponse(
                    call: Call<ResponseArticleList>,
                    response: Response<ResponseArticleList>
                ) {
                    view.onLoadingArticle(false)
                    if (response.isSuccessful) {
                        // The forced non-null body throws if a successful response has no body. A
                        // non-successful response or a network failure only ends loading, and the
                        // view is given no result.
                        val responseArticleList = response.body()!!
                        view.onResultArticle(responseArticleList)
                    }
                }

                override fun onFailure(call: Call<ResponseArticleList>, t: Throwable) {
                    view.onLoadingArticle(false)
                }
            })
    }

}
