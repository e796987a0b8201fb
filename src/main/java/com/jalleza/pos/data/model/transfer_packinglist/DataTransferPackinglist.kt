/*
 * Holds one row of a transfer packing-list reply, read by Gson from the JSON keys named in each
 * SerializedName annotation; both transfer/packinglist calls of ApiEndpoint return it inside
 * ResponseTransferPackinglist.
 */
package com.jalleza.pos.data.model.transfer_packinglist

import com.google.gson.annotations.SerializedName

/**
 * All properties are nullable Strings, so missing keys read as null and numbers such as total or
 * jumlah arrive as text.
 */
class DataTransferPackinglist(
        @field:SerializedName("id_pl_detail") val id_pl_detail: String?,
        @field:SerializedName("no_packinglist") val no_packinglist: String?,
        @field:SerializedName("tanggal") val tanggal: String?,
        @field:SerializedName("no_sj") val no_sj: String?,
        @field:SerializedName("no_ordersheet") val no_ordersheet: String?,
        @field:SerializedName("nama_asal") val nama_asal: String?,
        @field:SerializedName("nama_tujuan") val nama_tujuan: String?,
        @field:SerializedName("total") val total: String?,
        @field:SerializedName("qrcode") val qrcode: String?,
        @field:SerializedName("nomor_baru") val nomor_baru: String?,
        @field:SerializedName("warna") val warna: String?,
        @field:SerializedName("ukuran") val ukuran: String?,
        @field:SerializedName("jumlah") val jumlah: String?
)
