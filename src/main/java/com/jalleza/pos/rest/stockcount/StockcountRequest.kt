/*
 * Carries the JSON body fields for the StockcountApi calls. Each is a nullable String left at null
 * until set, and Gson by default omits null fields, so only the set ones reach the server.
 */
package com.jalleza.pos.rest.stockcount

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StockcountRequest {

    //STOCKCOUNT
    @SerializedName("id_stockcount_detail")
    @Expose
    var id_stockcount_detail: String? = null

    @SerializedName("id_stockcount_mutasi")
    @Expose
    var id_stockcount_mutasi: String? = null

    @SerializedName("id_store")
    @Expose
    var id_store: String? = null

    @SerializedName("nomor_stockcount")
    @Expose
    var nomor_stockcount: String? = null

    @SerializedName("note")
    @Expose
    var note: String? = null

    @SerializedName("qrcode")
    @Expose
    var qrcode: String? = null

    /**
     * qtycount is a String, so a count must be converted to text before it is assigned.
     */
    @SerializedName("qtycount")
    @Expose
    var qtycount: String? = null

}
