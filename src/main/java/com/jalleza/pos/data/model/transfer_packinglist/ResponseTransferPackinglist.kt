/*
 * Wraps a transfer packing-list reply: a success flag, a message and the rows that Gson reads from
 * the data key.
 */
package com.jalleza.pos.data.model.transfer_packinglist

import com.google.gson.annotations.SerializedName

class ResponseTransferPackinglist(
        @field:SerializedName("success") val success: Boolean,
        @field:SerializedName("message") val message: String,
        @field:SerializedName("data") val dataTransferPackinglist: List<DataTransferPackinglist>
)
