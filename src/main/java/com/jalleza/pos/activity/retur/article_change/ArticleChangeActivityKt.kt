@file:JvmName("ArticleChangeActivityKt")

package com.jalleza.pos.activity.retur.article_change

/**
 * Package-level state: values outlive the activity and are shared across the package.
 */
var id_store = ""
var id_user = ""
var artikel = ""
var warna = ""
var id_nota_retur = ""
var nomor_transaksi_retur = ""
private var qrcode_change = ""
var qrcode_retur = ""
