/*
 * Gson model of a receipt reply: a success flag, a message and a data string, all nullable text.
 */
package com.jalleza.pos.rest.receipt

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ReceiptResponse {

    @SerializedName("success")
    @Expose
    var success: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("data")
    @Expose
    var data: String? = null
}
