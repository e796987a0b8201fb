/*
 * Wraps a report summary reply: a success flag, a message, and the rows from the data array.
 */
package com.jalleza.pos.data.model.report.summary

import com.google.gson.annotations.SerializedName

data class ResponseReportSummary(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val dataReportSummary: List<DataReportSummary>,
)
