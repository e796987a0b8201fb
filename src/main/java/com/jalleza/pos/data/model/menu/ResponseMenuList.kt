/*
 * Wraps the menu list response; the JSON "data" array is read into dataMenu as DataMenu entries.
 */
package com.jalleza.pos.data.model.menu

import com.google.gson.annotations.SerializedName

data class ResponseMenuList (
    @SerializedName("success")
    val success: Boolean,

    @SerializedName("message")
    val message: String,

    @SerializedName("data")
    val dataMenu: List<DataMenu>,
)
