/*
 * Gson model for the replies to the user calls: a status string, a message, and one nested User
 * record under data. Every property is nullable, so a reply missing any key still parses and
 * leaves that property null.
 */
package com.jalleza.pos.rest.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserResponse {
    /**
     * The property is named status but reads the JSON key success. The annotation, not the Kotlin
     * name, decides the mapping.
     */
    @SerializedName("success")
    @Expose
    var status: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    /**
     * Null when the reply lacks data, so callers must null-check it before reading any User field.
     */
    @SerializedName("data")
    @Expose
    var data: User? = null

    /**
     * Every field is a nullable String that defaults to null, so keys absent from the JSON simply
     * stay null.
     */
    class User {
        @SerializedName("id_user")
        @Expose
        var id_user: String? = null

        @SerializedName("id_store")
        @Expose
        var id_store: String? = null

        @SerializedName("username")
        @Expose
        var username: String? = null

        @SerializedName("password")
        @Expose
        var password: String? = null

        @SerializedName("full_name")
        @Expose
        var full_name: String? = null

        @SerializedName("gambar")
        @Expose
        var gambar: String? = null

        @SerializedName("nama_toko")
        @Expose
        var nama_toko: String? = null

        @SerializedName("dept_store")
        @Expose
        var dept_store: String? = null

        @SerializedName("jenis_toko")
        @Expose
        var jenis_toko: String? = null

        @SerializedName("nama_gudang")
        @Expose
        var nama_gudang: String? = null

        @SerializedName("nama_printer")
        @Expose
        var nama_printer: String? = null

        @SerializedName("mall")
        @Expose
        var mall: String? = null

        @SerializedName("app_name")
        @Expose
        var app_name: String? = null

        @SerializedName("app_version")
        @Expose
        var app_version: String? = null

        @SerializedName("app_link")
        @Expose
        var app_link: String? = null

    }
}
