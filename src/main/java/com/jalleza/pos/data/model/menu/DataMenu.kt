/*
 * Holds one menu entry that Gson decodes from JSON; every property is nullable, so an absent key
 * simply leaves null.
 */
package com.jalleza.pos.data.model.menu

import com.google.gson.annotations.SerializedName

data class DataMenu (
    @SerializedName("id_user_akses")
    val id_user_akses: Long?,

    @SerializedName("id_user")
    val id_user: Long?,

    @SerializedName("nama_menu")
    val nama_menu: String?,

    @SerializedName("form_menu")
    val form_menu: String?,

    @SerializedName("icon_image")
    val icon_image: String?,
)
