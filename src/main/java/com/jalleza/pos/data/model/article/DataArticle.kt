package com.jalleza.pos.data.model.article

import com.google.gson.annotations.SerializedName

data class DataArticle(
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
    @SerializedName("harga")
    val harga: String?
)
