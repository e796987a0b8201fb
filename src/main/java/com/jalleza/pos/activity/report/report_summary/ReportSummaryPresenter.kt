/*
 * Requests a store's report summary for a date range and reports loading state and the result to
 * its view. Building the presenter calls the view's initActivity right away. listReport turns
 * loading on, queues the request, and turns loading off when it succeeds or fails.
 */
package com.jalleza.pos.activity.report.report_summary

import com.jalleza.pos.data.model.report.summary.ResponseReportSummary
import com.jalleza.pos.network.ApiService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReportSummaryPresenter (val view: ReportSummaryContract.View) :
    ReportSummaryContract.Presenter {

    init {
        view.initActivity()

    }

    override fun listReport(id_store: String, date_start: String, date_end: String) {
        view.onLoadingReport(true)
        ApiService.endpoint.listReportSummary(id_store, date_start, date_end).enqueue(object :
            Callback<ResponseReportSummary>{
            override fun onResponse(
                call: Call<ResponseReportSummary>,
                response: Response<ResponseReportSummary>
            ) {
                view.onLoadingReport(false)
                // A response that is not successful only stops the loading indicator, and the view
                // gets no result.
                if (response.isSuccessful){
                    val responseReportSummary = response.body()
                    // A successful response with an empty body throws here because of the !!
                    // operator.
                    view.onResultReport(responseReportSummary!!)
                }
            }

            // The error is not reported, and only the loading indicator is stopped.
            override fun onFailure(call: Call<ResponseReportSummary>, t: Throwable) {
                view.onLoadingReport(false)

            }

        })
    }


}
