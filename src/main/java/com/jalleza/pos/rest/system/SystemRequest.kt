/*
 * Body for the cekversion post. Both fields start as null and, with Gson's default settings, are
 * left out of the JSON unless set.
 */
package com.jalleza.pos.rest.system

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SystemRequest {
    @SerializedName("app_version")
    @Expose
    var app_version: String? = null

    @Expose
    @SerializedName("app_name")
    var app_name: String? = null
}
