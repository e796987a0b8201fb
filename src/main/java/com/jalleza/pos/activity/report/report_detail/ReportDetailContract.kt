/*
 * Declares the two sides of the report detail screen: the View receives setup, loading-state and
 * result callbacks, and the Presenter takes a store id and date range to load.
 */
package com.jalleza.pos.activity.report.report_detail

import com.jalleza.pos.data.model.report.detail.ResponseReportDetail

interface ReportDetailContract {
    interface View {
        fun initActivity()
        fun onLoadingReport(loading: Boolean)
        fun onResultReport(responseReportDetail: ResponseReportDetail)
    }

    interface Presenter {
        fun listReport(id_store:String, date_start : String, date_end : String)
    }
}
