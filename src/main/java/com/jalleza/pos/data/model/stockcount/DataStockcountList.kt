/*
 * Holds one row of a stock-count reply as Gson reads it from JSON, each property matched to its
 * key by its SerializedName annotation. The stockcount/list, list-stockcount-detail and
 * list-stockcount-mutasi calls of ApiEndpoint all return rows of this one type inside
 * ResponseStockcountList.
 */
package com.jalleza.pos.data.model.stockcount

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable String, so a key the reply omits stays null, and quantities such as
 * qtystock or qtycount arrive as text the caller must parse.
 */
class DataStockcountList(
        @field:SerializedName("id_stockcount_header") val id_stockcount_header: String?,
        @field:SerializedName("nomor_stockcount") val nomor_stockcount: String?,
        @field:SerializedName("tanggal") val tanggal: String?,
        @field:SerializedName("id_store") val id_store: String?,
        @field:SerializedName("tgl_release") val tgl_release: String?,
        @field:SerializedName("status") val status: String?,
        @field:SerializedName("note") val note: String?,
        @field:SerializedName("id_stockcount_detail") val id_stockcount_detail: String?,
        @field:SerializedName("qrcode") val qrcode: String?,
        @field:SerializedName("artikel") val artikel: String?,
        @field:SerializedName("warna") val warna: String?,
        @field:SerializedName("ukuran") val ukuran: String?,
        @field:SerializedName("qtystock") val qtystock: String?,
        @field:SerializedName("qtycount") val qtycount: String?,
        @field:SerializedName("total_qtycount") val total_qtycount: String?,
        @field:SerializedName("id_stockcount_mutasi") val id_stockcount_mutasi: String?,
        @field:SerializedName("image1") val image1: String?,
        @field:SerializedName("image2") val image2: String?
)
