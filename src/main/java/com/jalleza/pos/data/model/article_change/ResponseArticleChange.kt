/*
 * Wraps a change response: a success flag, a message, and the article list read from the JSON key
 * data.
 */
package com.jalleza.pos.data.model.article_change

import com.google.gson.annotations.SerializedName

data class ResponseArticleChange(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val dataArticle: List<DataArticleChange>
)
