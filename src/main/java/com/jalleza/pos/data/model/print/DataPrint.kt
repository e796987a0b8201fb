/*
 * Holds one row of a JSON reply decoded by Gson. Every field is a nullable String, so amounts stay
 * as text and an absent key leaves null.
 */
package com.jalleza.pos.data.model.print

import com.google.gson.annotations.SerializedName

/**
 * Each property name matches its SerializedName key, so the annotation, not the Kotlin name, fixes
 * the JSON mapping.
 */
data class DataPrint(

    @SerializedName("id_nota")
    val id_nota: String?,

    @SerializedName("nomor_baru")
    val nomor_baru: String?,

    @SerializedName("ukuran")
    val ukuran: String?,

    @SerializedName("jumlah")
    val jumlah: String?,

    @SerializedName("harga_barang")
    val harga_barang: String?,

    @SerializedName("sub_total")
    val sub_total: String?,

    @SerializedName("warna")
    val warna: String?,

    @SerializedName("total_diskon")
    val total_diskon: String?
)
