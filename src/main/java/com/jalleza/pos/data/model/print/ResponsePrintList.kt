/*
 * Maps a JSON reply to a success flag, a message and the DataPrint rows read from the key "data"
 * into dataPos.
 */
package com.jalleza.pos.data.model.print

import com.google.gson.annotations.SerializedName

data class ResponsePrintList(

    @SerializedName("success")
    val success: Boolean,

    @SerializedName("message")
    val message: String,

    @SerializedName("data")
    val dataPos: List<DataPrint>
)
