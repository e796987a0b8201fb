/*
 * Holds one row decoded by Gson; amounts such as jumlah, harga_barang and total arrive as nullable
 * strings and need parsing before any arithmetic.
 */
package com.jalleza.pos.data.model.pos

import com.google.gson.annotations.SerializedName

/**
 * Property ukuran is bound to the JSON key "ukuran_barang", not "ukuran".
 */
data class DataPos(
    @SerializedName("id_penjualan")
    val id_penjualan: String?,

    @SerializedName("nomor_baru")
    val nomor_baru: String?,

    @SerializedName("ukuran_barang")
    val ukuran: String?,

    @SerializedName("warna")
    val warna: String?,

    @SerializedName("jumlah")
    val jumlah: String?,

    @SerializedName("sub_total")
    val sub_total: String?,

    @SerializedName("harga_barang")
    val harga_barang: String?,

    @SerializedName("total_diskon")
    val total_diskon: String?,

    @SerializedName("total")
    val total: String?,
)
