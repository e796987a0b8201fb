/*
 * Error bodies use ResponseError from another package, under this name.
 */
package com.jalleza.pos.rest

import com.syrono.poslaravel.data.model.error.ResponseError

typealias ErrorResponse = ResponseError
