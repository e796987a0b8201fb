/*
 * Wraps a return list reply, mapping the data array to dataRetur beside the success flag and
 * message.
 */
package com.jalleza.pos.data.model.retur

import com.google.gson.annotations.SerializedName

data class ResponseReturList(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val dataRetur: List<DataRetur>,
)
