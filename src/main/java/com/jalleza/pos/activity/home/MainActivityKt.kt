@file:JvmName("MainActivityKt")

package com.jalleza.pos.activity.home

import android.app.Dialog

/**
 * Assigned only by showCustomDialog; reading it before then throws.
 */
lateinit var dialog: Dialog

/**
 * Process-wide state, rewritten on every MainActivity start.
 */
var id_user = ""
var app_name = ""
var app_version = ""
var link = ""
