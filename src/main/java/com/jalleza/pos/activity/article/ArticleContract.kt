/*
 * Pairs the article screen with its presenter: the view sets itself up and shows loading and
 * results, while the presenter fetches lists by store and three filters.
 */
package com.jalleza.pos.activity.article

import com.jalleza.pos.data.model.article.ResponseArticleList

interface ArticleContract {
    interface View {
        fun initActivity()
        fun onLoadingArticle(loading: Boolean)
        fun onResultArticle(responseArticle: ResponseArticleList)
    }
    interface Presenter {
        fun listArticle(id_store: String, qrcode: String, artikel: String, warna: String)
    }
}
