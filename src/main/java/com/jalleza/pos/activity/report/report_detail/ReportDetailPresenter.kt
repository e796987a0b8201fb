/*
 * Fetches a store's report detail for a date range and passes loading state and results to its
 * view. Building the presenter calls the view's initActivity right away, so the view must be ready
 * for setup first. listReport turns loading on, queues the request, and turns loading off when it
 * succeeds or fails.
 */
package com.jalleza.pos.activity.report.report_detail

import com.jalleza.pos.data.model.report.detail.ResponseReportDetail
import com.jalleza.pos.network.ApiService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReportDetailPresenter (val view: ReportDetailContract.View) :
    ReportDetailContract.Presenter {

    init {
        view.initActivity()

    }

    override fun listReport(id_store: String, date_start: String, date_end: String) {
        view.onLoadingReport(true)
        ApiService.endpoint.listReportDetail(id_store, date_start, date_end).enqueue(object :
            Callback<ResponseReportDetail>{
            override fun onResponse(
                call: Call<ResponseReportDetail>,
                response: Response<ResponseReportDetail>
            ) {
                view.onLoadingReport(false)
                // A response that is not successful only stops the loading indicator, and the view
                // gets no result.
                if (response.isSuccessful){
                    val responseReportDetail = response.body()
                    view.onResultReport(responseReportDetail!!)
                }
            }

            override fun onFailure(call: Call<ResponseReportDetail>, t: Throwable) {
                view.onLoadingReport(false)

            }

        })
    }


}
