/*
 * Wraps the packinglist response; the JSON "data" array becomes dataPackinglist, a list of
 * DataPackinglist entries.
 */
package com.jalleza.pos.data.model.packinglist

import com.google.gson.annotations.SerializedName

class ResponsePackinglist (
    @SerializedName("success")
    val success: Boolean,

    @SerializedName("message")
    val message: String,

    @SerializedName("data")
    val dataPackinglist: List<DataPackinglist>,
)
