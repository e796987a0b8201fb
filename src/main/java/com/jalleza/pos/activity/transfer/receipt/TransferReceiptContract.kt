/*
 * Defines the receipt screen's two sides: the presenter fetches articles for one packing list and
 * store, and the view shows loading and the result.
 */
package com.jalleza.pos.activity.transfer.receipt

import com.jalleza.pos.data.model.article.ResponseArticleList

interface TransferReceiptContract {

    interface View {
        fun initActivity()
        fun onLoadingArticle(loading: Boolean)
        fun onResultArticle(responseArticle: ResponseArticleList)
    }

    interface Presenter {
        fun listArticle(no_pl: String, id_store: String)
    }
}
