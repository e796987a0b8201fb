/*
 * Retrofit endpoint that posts a StockInputRequest as the JSON body to snd/stock/input.
 */
package com.jalleza.pos.rest.stockinput

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface StockInputApi {
    @POST("snd/stock/input")
    fun add(@Body stockinputRequest: StockInputRequest): Call<StockInputResponse>
}
