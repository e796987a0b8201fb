/*
 * Wraps a retur response: a success flag, a message, and DataArticleRetur entries read from the
 * JSON key data.
 */
package com.jalleza.pos.data.model.article_retur

import com.google.gson.annotations.SerializedName

data class ResponseArticleRetur(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val dataArticle: List<DataArticleRetur>
)
