/*
 * Article data reuses the article-change model type under another name.
 */
package com.jalleza.pos.data.model.article

import com.jalleza.pos.data.model.article_change.DataArticleChange

typealias DataArticle = DataArticleChange
