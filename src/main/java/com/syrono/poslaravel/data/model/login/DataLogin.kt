/*
 * Gson model for the user and store details inside a login response's data object; every field is
 * nullable, so a key missing from the JSON leaves that property null.
 */
package com.syrono.poslaravel.data.model.login

import com.google.gson.annotations.SerializedName

data class DataLogin (
	@field:SerializedName("user_id")
	val user_id: String?,
	@field:SerializedName("username")
	val username: String?,
	@field:SerializedName("full_name")
	val full_name: String?,
	@field:SerializedName("gambar")
	val gambar: String?,
	@field:SerializedName("area")
	val area: String?,
	@field:SerializedName("nama_gudang")
	val nama_gudang: String?,
	@field:SerializedName("nama_toko")
	val nama_toko: String?,
	@field:SerializedName("jenis_toko")
	val jenis_toko :String?,
	@field:SerializedName("mall")
	val mall :String?,
	@field:SerializedName("dept_store")
	val dept_store : String?
)
