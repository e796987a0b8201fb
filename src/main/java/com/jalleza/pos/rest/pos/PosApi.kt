/*
 * Retrofit interface whose five methods each POST a nullable PosRequest to a pos/ path and return
 * a lazy Call of PosResponse that the caller must execute or enqueue.
 */
package com.jalleza.pos.rest.pos

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface PosApi {

    @POST("pos/add")
    fun add(@Body request: PosRequest?): Call<PosResponse>

    @POST("pos/delete")
    fun delete(@Body request: PosRequest?): Call<PosResponse>

    @POST("pos/total")
    fun total(@Body request: PosRequest?): Call<PosResponse>

    @POST("pos/print")
    fun print(@Body request: PosRequest?): Call<PosResponse>

    @POST("pos/buy")
    fun buy(@Body request: PosRequest?): Call<PosResponse>
}
