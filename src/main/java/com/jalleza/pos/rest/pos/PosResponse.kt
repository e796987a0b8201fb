/*
 * Models the reply Gson builds from any PosApi call: a status and message, plus up to three
 * optional payloads. Which of data, items and header are filled depends on the reply, and absent
 * keys leave them null. Amounts and counts arrive as strings, so callers must parse them before
 * doing arithmetic.
 */
package com.jalleza.pos.rest.pos

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.jalleza.pos.data.model.print.DataPrint

class PosResponse {
    /**
     * The flag is a String, not a Boolean, so callers compare its text rather than test it
     * directly.
     */
    @SerializedName("success")
    @Expose
    var success: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("data")
    @Expose
    var data: Pos? = null

    /**
     * These are receipt lines; they appear alongside header rather than inside data.
     */
    @SerializedName("items")
    @Expose
    var items: List<DataPrint>? = null

    @SerializedName("header")
    @Expose
    var header: Header? = null

    /**
     * The data payload holds both total_diskon and diskon_total as separate keys, so each one must
     * be read by its exact name.
     */
    class Pos {
        @SerializedName("total_diskon")
        @Expose
        var total_diskon: String? = null

        @SerializedName("sub_total")
        @Expose
        var sub_total: String? = null

        @SerializedName("qty")
        @Expose
        var qty: String? = null

        @SerializedName("harga_barang")
        @Expose
        var harga_barang: String? = null

        @SerializedName("ukuran")
        @Expose
        var ukuran: String? = null

        @SerializedName("warna")
        @Expose
        var warna: String? = null

        @SerializedName("jumlah")
        @Expose
        var jumlah: String? = null

        @SerializedName("diskon_total")
        @Expose
        var diskon_total: String? = null

        @SerializedName("grand_total")
        @Expose
        var grand_total: String? = null

        @SerializedName("nomor_baru")
        @Expose
        var nomor_baru: String? = null

        @SerializedName("nomor_transaksi")
        @Expose
        var nomor_transaksi: String? = null
    }

    /**
     * The print header reuses keys also found in Pos (sub_total, total_diskon, nomor_transaksi),
     * but maps them to differently named properties.
     */
    class Header {
        @SerializedName("id_user")
        @Expose
        var id_user_header_print: String? = null

        @SerializedName("id_store")
        @Expose
        var id_store_header_print: String? = null

        @SerializedName("kasir")
        @Expose
        var kasir_header_print: String? = null

        @SerializedName("total")
        @Expose
        var total_header_print: String? = null

        @SerializedName("sub_total")
        @Expose
        var sub_total_header_print: String? = null

        @SerializedName("total_diskon")
        @Expose
        var total_diskon_header_print: String? = null

        @SerializedName("total_item")
        @Expose
        var total_item_header_print: String? = null

        @SerializedName("nomor_transaksi")
        @Expose
        var nomor_transaksi_header_print: String? = null

        @SerializedName("tanggal_transaksi")
        @Expose
        var tanggal_transaksi_header_print: String? = null

        @SerializedName("informasi_toko")
        @Expose
        var informasi_toko_header_print: String? = null
    }
}
