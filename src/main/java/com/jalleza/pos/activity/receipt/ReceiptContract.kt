/*
 * Pairs the receipt screen's view callbacks for loading state and article results with a presenter
 * that fetches articles by packing list and store.
 */
package com.jalleza.pos.activity.receipt

import com.jalleza.pos.data.model.article.ResponseArticleList

interface ReceiptContract {

    interface View {
        fun initActivity()
        fun onLoadingArticle(loading: Boolean)
        fun onResultArticle(responseArticle: ResponseArticleList)
    }
    interface Presenter {
        fun listArticle(no_pl: String, id_store: String)
    }
}
