package com.jalleza.pos.activity.stockcount

/**
 * Store id shared by onStart and the refresh listener; it stays empty until the first onStart.
 */
internal var id_store = ""
