/*
 * Body for both receipt calls, carrying id_store and no_pl. With Gson's default settings, fields
 * left null are dropped.
 */
package com.jalleza.pos.rest.transfer.receipt

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TransferReceiptRequest {
    @SerializedName("id_store")
    @Expose
    var id_store: String? = null

    @SerializedName("no_pl")
    @Expose
    var no_pl: String? = null
}
