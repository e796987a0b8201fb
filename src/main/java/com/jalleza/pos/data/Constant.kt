/*
 * Keeps process-wide mutable values in a companion object, so code can set a field in one place
 * and read it elsewhere without passing it along. Nothing here resets or guards them, so each
 * field holds its last written value until the process ends.
 */
package com.jalleza.pos.data

class Constant {
    companion object{
        /**
         * Numeric ids and quantities are Long and stay 0L until something assigns them.
         */
        var MENU_ID = 0L;
        var CART_ID = 0L;
        var FORM_MENU = ""
        var CATEGORY_ID = 0L;
        var PRODUCT_ID = 0L;
        var PRODUCT_QTY = 0L;
        var PRODUCT_NAME = ""
        var CATEGORY_NAME = ""
        var AGENT_NAME = ""
        var AGENT_ID = 0L;
        var LATITUDE = ""
        var LONGITUDE = ""
        /**
         * The only compile-time constant here; every other member is a var that callers may
         * overwrite.
         */
        const val LOCATION_PERMISSION_REQUEST_CODE = 1
        var LOCATION_SELECTED = false;
        var TITLE_MENU = ""
        var IS_CHANGED = false
        var INVOICE = ""
        var QRCODE = ""
        var NOMOR_TRANSAKSI = ""
        var TGL_TRANSAKSI = ""
        var NOMOR_BARU = ""
        var NOMOR_LAMA = ""
        var SGROUP = ""
        var WARNA = ""
        var UKURAN = ""
        var GAMBAR_NAMA = ""
        var JUMLAH = ""
        var HARGA = ""
        var HARGA_BARANG = ""
        var SUB_TOTAL = ""
        var TOTAL_DISKON = ""
        var TOTAL = ""
        var NO_PL = ""
        var DATE_SEND = ""
        var NOMOR_STOCKCOUNT = ""
        var TANGGAL = ""
        var ARTIKEL = ""
        var QTYSTOCK = ""
        var QTYCOUNT = ""
        /**
         * These ids are kept as strings, unlike the Long ids above.
         */
        var ID_STOCKCOUNT_MUTASI = ""
        var ID_STOCKCOUNT_DETAIL = ""
        var NOTE = ""
        var ID_NOTA = ""
        var NOMOR_TRANSAKSI_RETUR = ""
        var ID_USER = ""
        var NO_PACKINGLIST = ""
        var NO_SJ = ""
        var NO_ORDERSHEET = ""
        var NAMA_ASAL = ""
        var NAMA_TUJUAN = ""


    }
}
