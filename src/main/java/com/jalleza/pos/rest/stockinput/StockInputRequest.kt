/*
 * Request body for the stock input post, serialized by Gson under the SerializedName keys.
 */
package com.jalleza.pos.rest.stockinput

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StockInputRequest {
    @SerializedName("id_store")
    @Expose
    var id_store: String? = null

    @SerializedName("qrcode")
    @Expose
    var qrcode: String? = null

    @SerializedName("tanggal")
    @Expose
    var tanggal: String? = null

    /**
     * Defaults to 0, not null, so jumlah is sent even when it is never set.
     */
    @SerializedName("jumlah")
    @Expose
    var jumlah: Int? = 0
}
