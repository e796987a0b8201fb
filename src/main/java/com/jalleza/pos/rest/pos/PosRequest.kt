/*
 * Request body shared by all five PosApi calls, so which fields matter depends on the endpoint
 * called.
 */
package com.jalleza.pos.rest.pos

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PosRequest {
    @SerializedName("id_user")
    @Expose
    var id_user: String? = null

    @SerializedName("id_store")
    @Expose
    var id_store: String? = null

    @SerializedName("nomor_transaksi")
    @Expose
    var nomor_transaksi: String? = null

    /**
     * This key is separate from nomor_transaksi, so one request can carry two transaction numbers
     * at once.
     */
    @SerializedName("nomor_transaksi_retur")
    @Expose
    var nomor_transaksi_retur: String? = null

    @SerializedName("nomor_kartu")
    @Expose
    var nomor_kartu: String? = null

    @SerializedName("id_penjualan")
    @Expose
    var id_penjualan: String? = null

    @SerializedName("qrcode")
    @Expose
    var qrcode: String? = null

    /**
     * A plain String, so the date format is whatever the caller puts here.
     */
    @SerializedName("tanggal")
    @Expose
    var tanggal: String? = null

    @SerializedName("nomor_approval")
    @Expose
    var nomor_approval: String? = null

    @SerializedName("via_pembayaran")
    @Expose
    var via_pembayaran: String? = null
}
