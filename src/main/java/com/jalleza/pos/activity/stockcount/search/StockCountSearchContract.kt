/*
 * Links the search screen's callbacks to a presenter that takes a store id plus four filter
 * strings and answers through the view.
 */
package com.jalleza.pos.activity.stockcount.search

import com.jalleza.pos.data.model.article.ResponseArticleList

interface StockCountSearchContract {

    interface View{
        fun initActivity()
        fun onLoadingArticle(loading : Boolean)
        fun onResultArticle(responseArticleList : ResponseArticleList)
    }

    interface Presenter{
        fun listArticle(id_store: String, qrcode: String, artikel_lama: String, artikel: String, warna: String)
    }
}
