/*
 * Retrofit interface that posts a nullable ReceiptRequest to two receipt paths, each returning a
 * lazy Call of ReceiptResponse.
 */
package com.jalleza.pos.rest.receipt

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ReceiptApi {

    @POST("receipt/add")
    fun add(@Body request: ReceiptRequest?): Call<ReceiptResponse>

    @POST("receipt/list-total")
    fun listTotal(@Body request: ReceiptRequest?): Call<ReceiptResponse>
}
