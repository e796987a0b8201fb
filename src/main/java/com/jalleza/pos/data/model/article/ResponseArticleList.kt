/*
 * The article list response reuses the article-change response type unchanged.
 */
package com.jalleza.pos.data.model.article

import com.jalleza.pos.data.model.article_change.ResponseArticleChange

typealias ResponseArticleList = ResponseArticleChange
