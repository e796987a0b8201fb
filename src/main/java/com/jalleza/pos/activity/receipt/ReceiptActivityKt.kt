@file:JvmName("ReceiptActivityKt")

package com.jalleza.pos.activity.receipt

/**
 * Package-wide state: set from SharedPreference in onStart and read by every request.
 */
var id_store: String = ""

/**
 * Overwritten from the field before each search or submit.
 */
var no_pl: String = ""
