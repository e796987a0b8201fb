/*
 * Body for both ReceiptApi calls: a store id and no_pl, each a string that stays null when unset.
 */
package com.jalleza.pos.rest.receipt

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ReceiptRequest {
    @SerializedName("id_store")
    @Expose
    var id_store: String? = null

    @SerializedName("no_pl")
    @Expose
    var no_pl: String? = null
}
