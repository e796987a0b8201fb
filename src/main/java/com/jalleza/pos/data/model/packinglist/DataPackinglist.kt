/*
 * Holds one packinglist entry decoded by Gson, with both fields nullable strings.
 */
package com.jalleza.pos.data.model.packinglist

import com.google.gson.annotations.SerializedName

class DataPackinglist (
    @SerializedName("no_pl")
    val no_pl: String?,

    @SerializedName("tgl_kirim")
    val tgl_kirim: String?,
)
