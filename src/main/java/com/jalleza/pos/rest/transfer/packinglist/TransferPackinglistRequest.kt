/*
 * Request body shared by all three packing list calls; any field the caller does not set stays
 * null.
 */
package com.jalleza.pos.rest.transfer.packinglist

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TransferPackinglistRequest {
    @SerializedName("nopl")
    @Expose
    var nopl: String? = null

    @SerializedName("qrcode")
    @Expose
    var qrcode: String? = null

    @SerializedName("id_pl_detail")
    @Expose
    var id_pl_detail: String? = null

    @SerializedName("id_stock")
    @Expose
    var id_stock: String? = null

    /**
     * jumlah is a String here, so it is sent as a JSON string, unlike the Int in
     * StockInputRequest.
     */
    @SerializedName("jumlah")
    @Expose
    var jumlah: String? = null

    @SerializedName("id_store")
    @Expose
    var id_store: String? = null
}
