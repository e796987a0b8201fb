package com.jalleza.pos.activity.retur

import android.app.Dialog

private var dialog: Dialog? = null
/**
 * Mutable top-level state shared by everything in this package; starts empty.
 */
var id_store = ""
var id_user = ""
var nomor_transaksi_retur = "nothing"
var jenis_toko = ""
var date_transaction = "now"
