/*
 * Retrofit call that posts a SystemRequest to cekversion and returns a Call, which does nothing
 * until it is executed or enqueued.
 */
package com.jalleza.pos.rest.system

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface SystemApi {

    @POST("cekversion")
    fun cekVersion(@Body systemRequest: SystemRequest): Call<SystemResponse>

}
