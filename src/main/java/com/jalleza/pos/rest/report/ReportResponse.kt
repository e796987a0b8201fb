/*
 * Models the sale-total reply: a string success flag, a message, and a Report of totals that also
 * arrive as strings.
 */
package com.jalleza.pos.rest.report

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ReportResponse {
    @SerializedName("success")
    @Expose
    var success: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    /**
     * This stays null when the reply has no data key, so callers check it before reading any
     * totals.
     */
    @SerializedName("data")
    @Expose
    var data: Report? = null

    /**
     * Every amount here is a String, so callers must parse it before summing or comparing.
     */
    class Report {
        @SerializedName("sub_total")
        @Expose
        var sub_total: String? = null

        @SerializedName("total_diskon")
        @Expose
        var total_diskon: String? = null

        @SerializedName("total")
        @Expose
        var total: String? = null

        @SerializedName("jumlah")
        @Expose
        var jumlah: String? = null
    }
}
