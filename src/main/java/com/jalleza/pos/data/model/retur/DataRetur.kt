/*
 * Holds one returned sale line as Gson reads it from JSON, with all ten values kept as nullable
 * strings.
 */
package com.jalleza.pos.data.model.retur

import com.google.gson.annotations.SerializedName

/**
 * The property ukuran is filled from the JSON key ukuran_barang, because the annotation, not the
 * Kotlin name, picks the key.
 */
data class DataRetur(
    @SerializedName("id_penjualan")
    val id_penjualan : String?,
    @SerializedName("nomor_baru")
    val nomor_baru : String?,
    @SerializedName("ukuran_barang")
    val ukuran : String?,
    @SerializedName("warna")
    val warna : String?,
    @SerializedName("jumlah")
    val jumlah : String?,
    @SerializedName("sub_total")
    val sub_total : String?,
    @SerializedName("harga_barang")
    val harga_barang : String?,
    @SerializedName("total_diskon")
    val total_diskon : String?,
    @SerializedName("total")
    val total : String?,
    @SerializedName("group_retur")
    val group_retur : String?
)
