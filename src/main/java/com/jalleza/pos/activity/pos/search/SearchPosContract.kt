/*
 * Pairs the search screen's view callbacks with the presenter call that loads articles filtered by
 * store, QR code, article code and color.
 */
package com.jalleza.pos.activity.pos.search

import com.jalleza.pos.data.model.article.ResponseArticleList

interface SearchPosContract {
    interface View {
        fun initActivity()

        fun onLoadingArticle(loading: Boolean)
        fun onResultArticle(responseArticle: ResponseArticleList)
    }

    interface Presenter {
        fun listArticle(id_store:String, qrcode:String, artikel:String, warna:String)
    }
}
