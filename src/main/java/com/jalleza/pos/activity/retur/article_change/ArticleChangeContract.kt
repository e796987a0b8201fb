/*
 * Splits the article-change screen into a view, which handles loading state and results, and a
 * presenter that fetches the list.
 */
package com.jalleza.pos.activity.retur.article_change

import com.jalleza.pos.data.model.article_change.ResponseArticleChange

interface ArticleChangeContract {
    interface View {
        fun onResultArticleChange(responseArticleChange: ResponseArticleChange)
        fun initActivity()
        fun onLoadingArticleChange(loading: Boolean)
    }

    interface Presenter {
        fun listArticleChange(id_store: String, artikel: String, warna: String)
    }
}
