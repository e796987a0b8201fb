/*
 * Gson model of a login reply: success flag, message and nullable user details.
 */
package com.syrono.poslaravel.data.model.login

import com.google.gson.annotations.SerializedName

data class ResponseLogin(
    @field:SerializedName("success")
    val success: Boolean,
    @field:SerializedName("message")
    val message: String,
    @field:SerializedName("data")
    val data: DataLogin?
)
