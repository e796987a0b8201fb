@file:JvmName("StockCountDetailActivityKt")

package com.jalleza.pos.activity.stockcount.detail

/**
 * These top-level values are shared by every instance and outlive finish() within the process.
 */
var jumlah = 0
var nomor_stockcount = ""
var id_store = ""

var qrcode = ""
var artikel = ""
var harga = ""
var warna = ""
var ukuran = ""
var note = ""
