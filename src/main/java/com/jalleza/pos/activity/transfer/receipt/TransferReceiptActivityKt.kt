@file:JvmName("TransferReceiptActivityKt")

package com.jalleza.pos.activity.transfer.receipt

/**
 * File-level state shared by every instance, kept for the life of the process.
 */
internal var id_store: String = ""
/**
 * Written by onCreate and each reload before the list and total calls.
 */
internal var no_pl: String = ""
