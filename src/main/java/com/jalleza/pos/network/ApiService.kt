/*
 * Builds the ApiEndpoint implementation from Retrofit, OkHttp logging and a Gson converter.
 */
package com.jalleza.pos.network

import com.jalleza.pos.BuildConfig
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiService {
    /**
     * Must end in a slash, which Retrofit requires.
     */
    var BASE_URL = "https://api.pos-backend.example/api/"
    /**
     * Each access builds a new client and Retrofit instance, so a kept ApiEndpoint keeps the base
     * URL read at that moment.
     */
    val endpoint: ApiEndpoint
        get() {
            val logger = HttpLoggingInterceptor()
            // Bodies reach the device log only in a debug build.
            logger.level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            val client = OkHttpClient.Builder()
                    .addInterceptor(logger)
                    .build()
            val builder = Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
            val retrofit = builder.build()
            return retrofit.create(ApiEndpoint::class.java)
        }
}
