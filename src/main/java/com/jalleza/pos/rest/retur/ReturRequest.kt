/*
 * Holds the fields that Gson turns into the JSON body for the ReturApi calls. Every property is a
 * nullable String that starts at null, and callers fill only the ones an endpoint needs.
 */
package com.jalleza.pos.rest.retur

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ReturRequest {

    /**
     * With Gson's default settings a property left null is left out of the JSON entirely, so unset
     * fields are not sent as null keys. The Expose marks matter only if the Gson instance excludes
     * fields that lack them.
     */
    @SerializedName("artikel")
    @Expose
    var artikel: String? = null

    @SerializedName("id_nota_retur")
    @Expose
    var id_nota_retur: String? = null

    @SerializedName("group_retur")
    @Expose
    var group_retur: String? = null

    @SerializedName("id_penjualan")
    @Expose
    var id_penjualan: String? = null

    @SerializedName("id_store")
    @Expose
    var id_store: String? = null

    @SerializedName("id_user")
    @Expose
    var id_user: String? = null

    @SerializedName("nomor_approval")
    @Expose
    var nomor_approval: String? = null

    @SerializedName("nomor_kartu")
    @Expose
    var nomor_kartu: String? = null

    @SerializedName("nomor_transaksi")
    @Expose
    var nomor_transaksi: String? = null

    @SerializedName("nomor_transaksi_retur")
    @Expose
    var nomor_transaksi_retur: String? = null

    @SerializedName("qrcode_change")
    @Expose
    var qrcode_change: String? = null

    @SerializedName("qrcode_retur")
    @Expose
    var qrcode_retur: String? = null

    @SerializedName("tanggal")
    @Expose
    var tanggal: String? = null

    @SerializedName("ukuran")
    @Expose
    var ukuran: String? = null

    @SerializedName("via_pembayaran")
    @Expose
    var via_pembayaran: String? = null

    @SerializedName("warna")
    @Expose
    var warna: String? = null
}
