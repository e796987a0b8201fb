/*
 * Declares the backend calls as a Retrofit interface, which ApiService turns into a working
 * implementation. Each method sends a POST to a path relative to the base URL, puts every argument
 * in the query string rather than a body, and returns an unstarted Call whose JSON reply Gson
 * reads into the named response class. A Call runs once, through execute or enqueue. Some replies
 * share classes: ResponseArticleList serves the article, stock-count article and receipt calls,
 * and ResponseStockcountList serves all three stock-count calls.
 */
package com.jalleza.pos.network

import com.jalleza.pos.data.model.article.ResponseArticleList
import com.jalleza.pos.data.model.article_change.ResponseArticleChange
import com.jalleza.pos.data.model.article_retur.ResponseArticleRetur
import com.jalleza.pos.data.model.menu.ResponseMenuList
import com.jalleza.pos.data.model.packinglist.ResponsePackinglist
import com.jalleza.pos.data.model.pos.ResponsePosList
import com.jalleza.pos.data.model.report.detail.ResponseReportDetail
import com.jalleza.pos.data.model.report.summary.ResponseReportSummary
import com.jalleza.pos.data.model.retur.ResponseReturList
import com.jalleza.pos.data.model.stockcount.ResponseStockcountList
import com.jalleza.pos.data.model.transfer_packinglist.ResponseTransferPackinglist
import com.jalleza.pos.rest.pos.PosResponse

import retrofit2.Call
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiEndpoint {
    /**
     * Retrofit leaves a query parameter out of the URL when its argument is null, so any filter
     * passed as null here is simply not sent.
     */
    @POST("article/list")
    fun listArticle(
            @Query("id_store") id_store: String?,
            @Query("qrcode") qrcode: String?,
            @Query("artikel") artikel: String?,
            @Query("warna") warna: String?
    ): Call<ResponseArticleList>

    @POST("pos/list")
    fun listPos(
            @Query("id_store") id_store: String?,
            @Query("id_user") id_user: String?
    ): Call<ResponsePosList>

    /**
     * The same reply as PosApi.print: the receipt lines under items, the totals under header.
     */
    @POST("pos/print")
    fun listPrint(
            @Query("nomor_transaksi") nomor_transaksi: String?
    ): Call<PosResponse>

    @POST("retur/list-temp")
    fun listRetur(
            @Query("id_store") id_store: String?,
            @Query("id_user") id_user: String?
    ): Call<ResponseReturList>

    @POST("retur/list-sub-item")
    fun listChangeArticle(
            @Query("id_store") id_store: String?,
            @Query("artikel") artikel: String?,
            @Query("warna") warna: String?
    ): Call<ResponseArticleChange>

    @POST("retur/list-item")
    fun listReturArticle(
            @Query("nomor_transaksi") nomor_transaksi: String?
    ): Call<ResponseArticleRetur>

    @POST("report/sale-summary")
    fun listReportSummary(
            @Query("id_store") id_store: String?,
            @Query("from_date") from_date: String?,
            @Query("to_date") to_date: String?
    ): Call<ResponseReportSummary>

    @POST("report/sale-detail")
    fun listReportDetail(
            @Query("id_store") id_store: String?,
            @Query("from_date") from_date: String?,
            @Query("to_date") to_date: String?
    ): Call<ResponseReportDetail>

    /**
     * Takes artikel_lama beside artikel, each sent under its own query key; the reply uses the
     * same article model as listArticle.
     */
    @POST("stockcount/list-artikel-all")
    fun listArtikelAll(
            @Query("id_store") id_store: String?,
            @Query("qrcode") qrcode: String?,
            @Query("artikel_lama") artikel_lama: String?,
            @Query("artikel") artikel: String?,
            @Query("warna") warna: String?
    ): Call<ResponseArticleList>

    @POST("menu/list")
    fun listMenu(
            @Query("id_user") id_user: String?
    ): Call<ResponseMenuList>

    @POST("receipt/list-packinglist")
    fun listPackinglist(
            @Query("id_store") id_store: String?
    ): Call<ResponsePackinglist>

    @POST("receipt/list")
    fun listReceipt(
            @Query("no_pl") no_pl: String?,
            @Query("id_store") id_store: String?
    ): Call<ResponseArticleList>

    @POST("receipt/add")
    fun addReceipt(
            @Query("no_pl") no_pl: String?
    ): Call<ResponseArticleList>

    /**
     * Overloaded by parameter count: this one takes only the store and returns packing lists,
     * while the two-argument listTransferReceipt returns article rows for one packing list.
     */
    @POST("transfer/receipt/list-packinglist")
    fun listTransferReceipt(
            @Query("id_store") id_store: String?
    ): Call<ResponsePackinglist>

    @POST("transfer/receipt/list")
    fun listTransferReceipt(
            @Query("no_pl") no_pl: String?,
            @Query("id_store") id_store: String?
    ): Call<ResponseArticleList>

    /**
     * The three stock-count calls can be chained: nomor_stockcount from a listStockcount row is
     * the argument of listStockcountDetail, and id_stockcount_detail from a detail row is the
     * argument of listStockcountMutasi, since both keys are fields of DataStockcountList.
     */
    @POST("stockcount/list")
    fun listStockcount(
            @Query("id_store") id_store: String?
    ): Call<ResponseStockcountList>

    @POST("stockcount/list-stockcount-detail")
    fun listStockcountDetail(
            @Query("nomor_stockcount") nomor_stockcount: String?
    ): Call<ResponseStockcountList>

    @POST("stockcount/list-stockcount-mutasi")
    fun listStockcountMutasi(
            @Query("id_stockcount_detail") id_stockcount_detail: String?
    ): Call<ResponseStockcountList>

    @POST("transfer/packinglist/list")
    fun listTransferPackinglist(
            @Query("id_store") id_store: String?
    ): Call<ResponseTransferPackinglist>

    /**
     * The wire keys are nopl and search, taken from the annotations, not from the Kotlin parameter
     * names.
     */
    @POST("transfer/packinglist/list-data")
    fun listDataTransferPackinglist(
            @Query("nopl") no_packinglist: String?,
            @Query("search") search_data: String?
    ): Call<ResponseTransferPackinglist>
}
