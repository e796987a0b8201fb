/*
 * Declares the two sides of the stock-input screen: a presenter that asks for articles by store,
 * qrcode, artikel and warna, and a view that shows loading and results.
 */
package com.jalleza.pos.activity.stockinput

import com.jalleza.pos.data.model.article.ResponseArticleList

interface StockInputContract {

    interface Presenter {
        fun listArticle(id_store: String, qrcode: String, artikel: String, warna: String)
    }

    interface View {
        fun initActivity()
        fun onLoadingArticle(loading: Boolean)
        fun onResultArticle(responseArticle: ResponseArticleList)
    }
}
