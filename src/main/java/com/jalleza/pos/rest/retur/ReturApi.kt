/*
 * Declares the return-transaction HTTP endpoints for Retrofit. Every method posts one ReturRequest
 * as the JSON body and returns an unexecuted Call<ReturResponse>, so nothing is sent until the
 * caller runs execute or enqueue on it.
 */
package com.jalleza.pos.rest.retur

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ReturApi {

    @POST("retur/add-retur")
    fun addRetur (@Body returRequest: ReturRequest): Call<ReturResponse>

    @POST("retur/clear")
    fun clear (@Body returRequest: ReturRequest): Call<ReturResponse>

    @POST("retur/print")
    fun print (@Body returRequest: ReturRequest): Call<ReturResponse>

    /**
     * Paths are relative to the base URL of the Retrofit instance that creates this interface.
     */
    @POST("retur/add-temp")
    fun returAddTemp (@Body returRequest: ReturRequest): Call<ReturResponse>

    @POST("retur/cek")
    fun returCek (@Body returRequest: ReturRequest): Call<ReturResponse>

    @POST("retur/delete-temp")
    fun returDeleteTemp (@Body returRequest: ReturRequest): Call<ReturResponse>

    @POST("retur/total-temp")
    fun returTotalTemp (@Body returRequest: ReturRequest): Call<ReturResponse>

}
