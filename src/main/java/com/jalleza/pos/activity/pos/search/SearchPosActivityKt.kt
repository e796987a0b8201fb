package com.jalleza.pos.activity.pos.search

/**
 * Process-wide state shared by every SearchPosActivity instance. It holds the last search used by
 * refresh.
 */
var id_store = ""
var qrcode = ""
var artikel = ""
var warna = ""
