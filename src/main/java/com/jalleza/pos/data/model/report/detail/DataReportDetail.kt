/*
 * Holds one report row decoded by Gson. All ten fields are nullable Strings, so dates and amounts
 * arrive as unparsed text, and a key missing from the JSON leaves its field null.
 */
package com.jalleza.pos.data.model.report.detail

import com.google.gson.annotations.SerializedName

/**
 * Because each SerializedName repeats its property name, renaming a property keeps the JSON
 * mapping as long as its annotation stays unchanged.
 */
data class DataReportDetail(

    @SerializedName("nomor_transaksi")
    val nomor_transaksi: String?,

    @SerializedName("tgl_transaksi")
    val tgl_transaksi: String?,

    @SerializedName("nomor_baru")
    val nomor_baru: String?,

    @SerializedName("ukuran")
    val ukuran: String?,

    @SerializedName("warna")
    val warna: String?,

    @SerializedName("jumlah")
    val jumlah: String?,

    @SerializedName("harga_barang")
    val harga_barang: String?,

    @SerializedName("sub_total")
    val sub_total: String?,

    @SerializedName("total_diskon")
    val total_diskon: String?,

    @SerializedName("total")
    val total: String?
)
