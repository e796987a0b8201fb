/*
 * Pairs a presenter that loads a store's and user's return list with a view that shows loading and
 * the result.
 */
package com.jalleza.pos.activity.retur

import com.jalleza.pos.data.model.retur.ResponseReturList

interface ReturContract {

    interface Presenter {
        fun listRetur(id_store: String, id_user: String)
    }

    interface View {
        fun initActivity()
        fun onLoadingRetur(loading: Boolean)
        fun onResultRetur(responseReturList: ResponseReturList)
    }
}
