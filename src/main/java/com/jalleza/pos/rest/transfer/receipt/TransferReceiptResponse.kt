/*
 * Transfer receipt replies share the receipt reply model, field for field.
 */
package com.jalleza.pos.rest.transfer.receipt

import com.jalleza.pos.rest.receipt.ReceiptResponse

typealias TransferReceiptResponse = ReceiptResponse
