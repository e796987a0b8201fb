/*
 * Holds one transaction row of a summary report as Gson fills it from JSON, with every value,
 * amounts included, kept as a nullable string.
 */
package com.jalleza.pos.data.model.report.summary

import com.google.gson.annotations.SerializedName

data class DataReportSummary(
    @SerializedName("nomor_transaksi")
    val nomor_transaksi : String?,
    @SerializedName("tgl_transaksi")
    val tgl_transaksi : String?,
    @SerializedName("jumlah")
    val jumlah : String?,
    @SerializedName("sub_total")
    val sub_total : String?,
    @SerializedName("total_diskon")
    val total_diskon : String?,
    @SerializedName("total")
    val total : String?,
)
