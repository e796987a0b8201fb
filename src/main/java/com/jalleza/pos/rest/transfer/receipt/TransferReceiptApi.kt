/*
 * Two Retrofit posts under transfer/receipt, list-total and add. Both send a
 * TransferReceiptRequest and parse a TransferReceiptResponse.
 */
package com.jalleza.pos.rest.transfer.receipt

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface TransferReceiptApi {
    @POST("transfer/receipt/list-total")
    fun listTotal(@Body receiptRequest: TransferReceiptRequest): Call<TransferReceiptResponse>

    @POST("transfer/receipt/add")
    fun add(@Body receiptRequest: TransferReceiptRequest): Call<TransferReceiptResponse>
}
