/*
 * Gson model of a system reply whose nested data object holds one link. Each field stays null when
 * its key is absent.
 */
package com.jalleza.pos.rest.system

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SystemResponse {

    @SerializedName("success")
    @Expose
    var success: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("data")
    @Expose
    var data: System? = null

    class System {

        @SerializedName("link")
        @Expose
        var link: String? = null
    }
}
