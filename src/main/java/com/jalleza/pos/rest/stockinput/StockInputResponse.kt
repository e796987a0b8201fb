/*
 * Gson model of a stock input reply that carries only success and message, both nullable text.
 */
package com.jalleza.pos.rest.stockinput

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StockInputResponse {

    @SerializedName("success")
    @Expose
    var success: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null
}
