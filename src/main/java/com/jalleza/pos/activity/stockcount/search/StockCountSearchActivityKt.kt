@file:JvmName("StockCountSearchActivityKt")

package com.jalleza.pos.activity.stockcount.search

/**
 * Top-level values, so they are shared by every instance of the search screen for the whole
 * process and reset in onStart.
 */
var id_store:String = ""

var qrcode:String = ""

var artikel_lama:String = ""

var artikel:String = ""

var warna:String = ""
