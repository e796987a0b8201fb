/*
 * Login, logout and ceklogin Retrofit posts. All three send a UserRequest body and parse a
 * UserResponse from the reply.
 */
package com.jalleza.pos.rest.user

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface UserApi {

    @POST("login")
    fun login(@Body userRequest: UserRequest): Call<UserResponse>

    @POST("logout")
    fun logout(@Body userRequest: UserRequest): Call<UserResponse>

    @POST("ceklogin")
    fun cekLogin(@Body userRequest: UserRequest): Call<UserResponse>

}
