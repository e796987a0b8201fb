/*
 * Three Retrofit POST endpoints for the packing list's show, add and delete calls. All three take
 * the same request type and return the same response type.
 */
package com.jalleza.pos.rest.transfer.packinglist

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface TransferPackinglistApi {
    @POST("transfer/packinglist/show-data")
    fun show(@Body transferPackinglistRequest: TransferPackinglistRequest): Call<TransferPackinglistResponse>

    @POST("transfer/packinglist/add-data")
    fun add(@Body transferPackinglistRequest: TransferPackinglistRequest): Call<TransferPackinglistResponse>

    /**
     * The method is named remove but maps to delete-data. Each returned Call can run only once.
     */
    @POST("transfer/packinglist/delete-data")
    fun remove(@Body transferPackinglistRequest: TransferPackinglistRequest): Call<TransferPackinglistResponse>
}
