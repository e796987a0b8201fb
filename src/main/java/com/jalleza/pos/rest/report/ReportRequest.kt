/*
 * Body for ReportApi.total: a store id and a from/to date range, all plain strings, so any date
 * format is up to the caller.
 */
package com.jalleza.pos.rest.report

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ReportRequest {
    @SerializedName("id_store")
    @Expose
    var id_store: String? = null

    @SerializedName("from_date")
    @Expose
    var from_date: String? = null

    @SerializedName("to_date")
    @Expose
    var to_date: String? = null
}
