/*
 * Retrofit interface with one POST to report/sale-total that returns a lazy Call of
 * ReportResponse.
 */
package com.jalleza.pos.rest.report

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ReportApi {

    @POST("report/sale-total")
    fun total(@Body request: ReportRequest?): Call<ReportResponse>
}
