/*
 * Gson body carrying username, password and id_user; fields left null are omitted by a default
 * Gson.
 */
package com.jalleza.pos.rest.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserRequest {
    @SerializedName("username")
    @Expose
    var username: String? = null

    @SerializedName("password")
    @Expose
    var password: String? = null

    @SerializedName("id_user")
    @Expose
    var id_user: String? = null
}
