/*
 * Gson fills this article entry of a retur response by matching each @SerializedName key to its
 * property; all properties are nullable Strings, so a missing key gives null.
 */
package com.jalleza.pos.data.model.article_retur

import com.google.gson.annotations.SerializedName

/**
 * Unlike DataArticleChange, harga is read from the JSON key harga_barang, so a payload that sends
 * only harga leaves it null.
 */
data class DataArticleRetur(
    @SerializedName("qrcode")
    val qrcode: String?,
    @SerializedName("nomor_baru")
    val nomor_baru: String?,
    @SerializedName("nomor_lama")
    val nomor_lama: String?,
    @SerializedName("sGroup")
    val sGroup: String?,
    @SerializedName("warna")
    val warna: String?,
    @SerializedName("ukuran")
    val ukuran: String?,
    @SerializedName("gambar_nama")
    val gambar_nama: String?,
    @SerializedName("jumlah")
    val jumlah: String?,
    @SerializedName("harga_barang")
    val harga: String?,
    @SerializedName("id_store")
    val id_store: String?,
    @SerializedName("nomor_transaksi")
    val nomor_transaksi: String?,
    @SerializedName("id_nota")
    val id_nota: String?
)
