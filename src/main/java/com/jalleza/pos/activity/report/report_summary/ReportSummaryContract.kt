/*
 * Declares the callbacks that the summary screen and its presenter use to talk to each other.
 */
package com.jalleza.pos.activity.report.report_summary

import com.jalleza.pos.data.model.report.summary.ResponseReportSummary

interface ReportSummaryContract {
    interface View{
        fun onLoadingReport(loading: Boolean)
        fun onResultReport(responseReportSummary: ResponseReportSummary)
        /**
         * The presenter calls this from its init block, before any report is requested.
         */
        fun initActivity()
    }

    interface Presenter{
        fun listReport(id_store: String, date_start: String, date_end: String)
    }
}
