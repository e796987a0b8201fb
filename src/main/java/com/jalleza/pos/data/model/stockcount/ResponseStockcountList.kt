/*
 * Wraps a stock-count reply: a success flag, a message and the rows read from the data key.
 */
package com.jalleza.pos.data.model.stockcount

import com.google.gson.annotations.SerializedName

class ResponseStockcountList(
        @field:SerializedName("success") val success: Boolean,
        @field:SerializedName("message") val message: String,
        @field:SerializedName("data") val dataStockcountList: List<DataStockcountList>
)
