package com.jalleza.pos.activity.pos

import android.app.DatePickerDialog
import android.app.Dialog

internal var date: DatePickerDialog.OnDateSetListener? = null

internal var dialog: Dialog? = null

/**
 * File-level properties, so one shared copy outlives any single activity instance.
 */
internal var id_store = ""
internal var id_user= ""

private var qrcode_save = ""
internal var nomor_approval = ""
internal var nomor_kartu = ""
internal var jenis_toko = ""
internal var via_pembayaran = ""
/**
 * Unlike the other fields, this starts as "now" rather than empty.
 */
internal var date_transaction = "now"
