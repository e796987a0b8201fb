/*
 * Pairs the return article screen with its presenter: the presenter fetches articles by
 * transaction number and reports loading state and results back to the view.
 */
package com.jalleza.pos.activity.retur.article_retur

import com.jalleza.pos.data.model.article_retur.ResponseArticleRetur

interface ArticleReturContract {
    interface View {
        fun initActivity()
        fun onResultArticleRetur(responseArticleRetur: ResponseArticleRetur)
        fun onLoadingArticleRetur(loading: Boolean)
    }

    interface Presenter {
        fun listArticleRetur(nomor_transaksi_retur: String)
    }
}
