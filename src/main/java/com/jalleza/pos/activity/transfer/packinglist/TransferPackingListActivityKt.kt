@file:JvmName("TransferPackingListActivityKt")

package com.jalleza.pos.activity.transfer.packinglist

// Store id read on start, reused when the list is refreshed
var id_store : String = ""
