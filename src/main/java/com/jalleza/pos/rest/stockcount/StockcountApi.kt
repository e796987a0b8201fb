/*
 * Declares the stock-count HTTP endpoints for Retrofit. Each method posts a StockcountRequest as
 * its JSON body and returns an unexecuted Call<StockcountResponse>, which does nothing until the
 * caller executes or enqueues it.
 */
package com.jalleza.pos.rest.stockcount

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface StockcountApi {

    //STOCKCOUNT
    @POST("stockcount/add")
    fun add (@Body stockcountRequest: StockcountRequest): Call<StockcountResponse>

    @POST("stockcount/list-artikel-choice")
    fun listArtikelChoice (@Body stockcountRequest: StockcountRequest): Call<StockcountResponse>

    /**
     * Every method shares the one request and response type, so which request fields a given
     * endpoint reads cannot be told from this interface.
     */
    @POST("stockcount/remove")
    fun remove (@Body stockcountRequest: StockcountRequest): Call<StockcountResponse>

    @POST("stockcount/remove-mutasi")
    fun removeMutasi (@Body stockcountRequest: StockcountRequest): Call<StockcountResponse>

    @POST("stockcount/stockcount-total")
    fun stockcountTotal (@Body stockcountRequest: StockcountRequest): Call<StockcountResponse>

    @POST("stockcount/stop")
    fun stop (@Body stockcountRequest: StockcountRequest): Call<StockcountResponse>

    @POST("stockcount/update")
    fun update (@Body stockcountRequest: StockcountRequest): Call<StockcountResponse>

}
