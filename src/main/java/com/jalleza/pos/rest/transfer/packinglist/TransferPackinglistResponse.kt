/*
 * Gson model for each packing list reply: success and message as strings, plus one nested
 * TransferPackinglist object under data rather than a list.
 */
package com.jalleza.pos.rest.transfer.packinglist

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TransferPackinglistResponse {
    /**
     * Kept as a String, so Gson's string adapter also reads a JSON boolean or number into it as
     * text.
     */
    @SerializedName("success")
    @Expose
    var success: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    /**
     * Null when the reply has no data key or its value is null.
     */
    @SerializedName("data")
    @Expose
    var data: TransferPackinglist? = null

    /**
     * Nested without inner, so Gson can create it without an outer instance.
     */
    class TransferPackinglist {
        @SerializedName("ukuran")
        @Expose
        var ukuran: String? = null

        @SerializedName("harga")
        @Expose
        var harga: String? = null

        @SerializedName("id_stock")
        @Expose
        var id_stock: String? = null

        @SerializedName("qrcode")
        @Expose
        var qrcode: String? = null

        @SerializedName("jumlah")
        @Expose
        var jumlah: String? = null

        @SerializedName("sGroup")
        @Expose
        var sGroup: String? = null

        @SerializedName("nomor_baru")
        @Expose
        var nomor_baru: String? = null

        @SerializedName("nomor_lama")
        @Expose
        var nomor_lama: String? = null

        @SerializedName("warna")
        @Expose
        var warna: String? = null
    }
}
