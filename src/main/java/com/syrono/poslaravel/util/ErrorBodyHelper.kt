package com.syrono.poslaravel.util

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.syrono.poslaravel.data.model.error.ResponseError
import com.syrono.poslaravel.data.model.login.ResponseLogin
import retrofit2.Response

class ErrorBodyHelper {
    companion object{
        fun showMessage(response: Response<ResponseLogin>): String{
                        val gson = Gson()
                        val errorBody =response.errorBody()
                        // Call only for unsuccessful responses: errorBody() is null otherwise, and
                        // string() consumes the body, so it can be read once. An empty or non-JSON
                        // body, such as a server error page, gives the generic message.
                        val responseError: ResponseError? = try {
                            gson.fromJson(errorBody!!.string(),ResponseError::class.java)
                        } catch (e: JsonParseException) {
                            null
                        }
            return responseError?.message ?: "Terjadi Kesalahan !"
        }
    }
}
