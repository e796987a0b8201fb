/*
 * Connects the home screen and its presenter: the presenter fetches menus, the view shows loading
 * and results.
 */
package com.jalleza.pos.activity.home

import com.jalleza.pos.data.model.menu.ResponseMenuList

interface MainContract {
    interface View {
        fun initActivity()
        fun onLoadingMenu(loading: Boolean)
        fun onResultMenu(responseMenu: ResponseMenuList)
    }

    interface Presenter {
        fun listMenu(keyword: String)
    }
}
