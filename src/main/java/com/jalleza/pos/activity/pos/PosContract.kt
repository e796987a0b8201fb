/*
 * Declares the view callbacks and the list request the cart screen uses; PosPresenter drives all
 * three view methods on PosActivity.
 */
package com.jalleza.pos.activity.pos

import com.jalleza.pos.data.model.pos.ResponsePosList

interface PosContract{
    interface View {
        fun initActivity()
        fun onLoadingPos(loading: Boolean)
        fun onResultPos(responsePosList: ResponsePosList)
    }

    interface Presenter {
        fun listPos(
                id_store: String,
                id_user: String
        )

    }
}
