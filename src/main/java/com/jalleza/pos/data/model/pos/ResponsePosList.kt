/*
 * Wraps the POS list response; the JSON "data" array is read into dataPos as DataPos rows.
 */
package com.jalleza.pos.data.model.pos

import com.google.gson.annotations.SerializedName

data class ResponsePosList (
    @SerializedName("success")
    val success: Boolean,

    @SerializedName("message")
    val message: String,

    @SerializedName("data")
    val dataPos: List<DataPos>,
)
