/*
 * Gson model of an error body's success flag and message text.
 */
package com.syrono.poslaravel.data.model.error

import com.google.gson.annotations.SerializedName

data class ResponseError(
	@field:SerializedName("success")
	val success: Boolean,
	@field:SerializedName("message")
	val message: String

)
