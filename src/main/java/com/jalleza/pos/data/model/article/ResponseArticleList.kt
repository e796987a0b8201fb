package com.jalleza.pos.data.model.article

import com.google.gson.annotations.SerializedName

data class ResponseArticleList(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val dataArticle: List<DataArticle>
)
