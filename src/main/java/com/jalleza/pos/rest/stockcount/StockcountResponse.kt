/*
 * Receives the JSON reply of the StockcountApi calls through Gson. success and message describe
 * the outcome, and data holds one stock item. Every field is a nullable String, so absent keys
 * stay null and numbers need parsing by the caller.
 */
package com.jalleza.pos.rest.stockcount

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StockcountResponse {

    @SerializedName("data")
    @Expose
    var data: Stockcount? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("success")
    @Expose
    var success: String? = null

    class Stockcount {

        @SerializedName("gambar_nama")
        @Expose
        var gambar_nama: String? = null

        @SerializedName("harga")
        @Expose
        var harga: String? = null

        @SerializedName("id_stock")
        @Expose
        var id_stock: String? = null

        @SerializedName("jumlah")
        @Expose
        var jumlah: String? = null

        @SerializedName("nomor_baru")
        @Expose
        var nomor_baru: String? = null

        @SerializedName("nomor_lama")
        @Expose
        var nomor_lama: String? = null

        @SerializedName("qrcode")
        @Expose
        var qrcode: String? = null

        /**
         * The key sGroup is camel-cased unlike its snake_case neighbours. The SerializedName must
         * match it exactly because Gson matches keys case-sensitively.
         */
        @SerializedName("sGroup")
        @Expose
        var sGroup: String? = null

        @SerializedName("total_qtycount")
        @Expose
        var total_qtycount: String? = null

        @SerializedName("ukuran")
        @Expose
        var ukuran: String? = null

        @SerializedName("warna")
        @Expose
        var warna: String? = null

    }
}
