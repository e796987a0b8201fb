/*
 * Maps a JSON reply to a success flag, a message and the DataReportDetail rows read from the key
 * "data".
 */
package com.jalleza.pos.data.model.report.detail

import com.google.gson.annotations.SerializedName

data class ResponseReportDetail(

    @SerializedName("success")
    val success: Boolean,

    @SerializedName("message")
    val message: String,

    @SerializedName("data")
    val dataReportDetail: List<DataReportDetail>
)
