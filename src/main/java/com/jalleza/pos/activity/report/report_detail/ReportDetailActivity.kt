/*
 * Shows a store's detailed sales report for a chosen date range. Two date pickers fill the
 * file-level date_start and date_end. The search button or a swipe refresh sends them, with
 * id_store, both to the presenter's listReport for the rows and to a direct total request that
 * fills the header sums. Results come back through the View callbacks, which toggle the refresh
 * spinner and replace the adapter's rows. initActivity must run before any result arrives, since
 * it creates the adapter that onResultReport uses. Tapping a row copies its fields into Constant
 * and closes the screen.
 */
package com.jalleza.pos.activity.report.report_detail

import android.app.DatePickerDialog
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.jalleza.pos.R
import com.jalleza.pos.data.Constant
import com.jalleza.pos.data.database.SharedPreference
import com.jalleza.pos.data.model.report.detail.DataReportDetail
import com.jalleza.pos.data.model.report.detail.ResponseReportDetail
import com.jalleza.pos.rest.ErrorResponse
import com.jalleza.pos.rest.Retro
import com.jalleza.pos.rest.report.ReportApi
import com.jalleza.pos.rest.report.ReportRequest
import com.jalleza.pos.rest.report.ReportResponse
import com.jalleza.pos.util.Converter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Current report filter, shared by the search button and the swipe refresh
var id_store: String = ""
/**
 * Holds the start date in yyyy-MM-dd form and is set only by updateLabelStart; it stays empty
 * until a start date is picked, and being top-level it keeps its value across instances of this
 * activity.
 */
var date_start: String = ""
var date_end: String = ""
class ReportDetailActivity : AppCompatActivity(), ReportDetailContract.View {

    private lateinit var ReportDetailPresenter : ReportDetailPresenter
    private lateinit var ReportDetailAdapter : ReportDetailAdapter
    private lateinit var sharedPreference: SharedPreference
    /**
     * One calendar serves both pickers, so each picker opens at whichever date was picked last,
     * and the label methods read it right after a listener writes it.
     */
    val myCalendar: Calendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_detail)
        ReportDetailPresenter = ReportDetailPresenter(
            this
        )
        sharedPreference = SharedPreference(this)

        // DatePickerDialog gives a zero-based month, and Calendar.MONTH uses the same numbering,
        // so the value is stored without adjustment.
        val dateStart = DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
            myCalendar.set(Calendar.YEAR, year)
            myCalendar.set(Calendar.MONTH, month)
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            updateLabelStart()
        }
        val dateEnd = DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
            myCalendar.set(Calendar.YEAR, year)
            myCalendar.set(Calendar.MONTH, month)
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            updateLabelEnd()
        }

        findViewById<EditText>(R.id.edt_date_start_report_detail).setOnClickListener {
            DatePickerDialog(
                this,
                dateStart,
                myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)
            ).show() }
        findViewById<EditText>(R.id.edt_date_end_report_detail).setOnClickListener {
            DatePickerDialog(
                this,
                dateEnd,
                myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)
            ).show() }

        // Fires two independent requests, headerTotal for the summary figures and the presenter
        // for the rows; neither waits for the other.
        findViewById<Button>(R.id.btn_search_report_detail).setOnClickListener {
            headerTotal()
            ReportDetailPresenter.listReport(id_store, date_start, date_end)
        }

    }

    override fun onStart() {
        super.onStart()

        // Re-read each time the activity starts, before the user can tap search; toString() turns
        // a null result into the text "null".
        id_store = sharedPreference.getValueString("id_store").toString()
    }

    /**
     * Writes the picked date twice: as dd/MM/yyyy for display and as yyyy-MM-dd into date_start
     * for requests. For example, day 7 of MONTH 8 in year Y shows as 07/09/Y and is sent as
     * Y-09-07.
     */
    private fun updateLabelStart() {
        val myFormat = "dd/MM/yyyy"
        val dateFormat = SimpleDateFormat(myFormat, Locale.US)
        findViewById<EditText>(R.id.edt_date_start_report_detail).setText(dateFormat.format(myCalendar.time))

        val myFormatSend = "yyyy-MM-dd"
        val dateFormatSend = SimpleDateFormat(myFormatSend, Locale.US)
        date_start = dateFormatSend.format(myCalendar.time)
    }

    /**
     * Same as updateLabelStart, but for the end field and date_end.
     */
    private fun updateLabelEnd() {
        val myFormat = "dd/MM/yyyy"
        val dateFormat = SimpleDateFormat(myFormat, Locale.US)
        findViewById<EditText>(R.id.edt_date_end_report_detail).setText(dateFormat.format(myCalendar.time))

        val myFormatSend = "yyyy-MM-dd"
        val dateFormatSend = SimpleDateFormat(myFormatSend, Locale.US)
        date_end = dateFormatSend.format(myCalendar.time)
    }

    override fun initActivity() {
        // The empty list given here becomes the adapter's backing list, which later updates clear
        // and refill in place.
        ReportDetailAdapter = ReportDetailAdapter(
            this,
            arrayListOf()
        ){ dataReportDetail: DataReportDetail, i: Int, s: String ->
            Constant.NOMOR_TRANSAKSI = dataReportDetail.nomor_transaksi!!
            Constant.TGL_TRANSAKSI = dataReportDetail.tgl_transaksi!!
            Constant.NOMOR_BARU = dataReportDetail.nomor_baru!!
            Constant.UKURAN = dataReportDetail.ukuran!!
            Constant.WARNA = dataReportDetail.warna!!
            Constant.JUMLAH = dataReportDetail.jumlah!!
            Constant.HARGA_BARANG = dataReportDetail.harga_barang!!
            Constant.SUB_TOTAL = dataReportDetail.sub_total!!
            Constant.TOTAL_DISKON = dataReportDetail.total_diskon!!
            Constant.TOTAL = dataReportDetail.total!!

            finish()
        }
        findViewById<RecyclerView>(R.id.rv_list_report_detail).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ReportDetailAdapter
        }

        // Clears the rows first so old results vanish while the reload runs, then repeats the same
        // two requests as the search button with the last picked dates.
        findViewById<SwipeRefreshLayout>(R.id.swipe_list_report_detail).setOnRefreshListener {
            ReportDetailAdapter.clearReportDetail()
            headerTotal()
            ReportDetailPresenter.listReport(id_store, date_start, date_end)
        }
        findViewById<ImageView>(R.id.btn_back_report_detail).setOnClickListener { finish() }
    }

    /**
     * Maps the presenter's loading flag directly onto the swipe layout's spinner.
     */
    override fun onLoadingReport(loading: Boolean) {
        if (loading == true){
            findViewById<SwipeRefreshLayout>(R.id.swipe_list_report_detail).isRefreshing = true
        } else if (loading == false){
            findViewById<SwipeRefreshLayout>(R.id.swipe_list_report_detail).isRefreshing = false
        }
    }

    /**
     * Replaces the rows rather than appending them, so each search shows only its own range.
     */
    override fun onResultReport(responseReportDetail: ResponseReportDetail) {
        val dataReportDetail = responseReportDetail.dataReportDetail
        ReportDetailAdapter.updateReportDetail(dataReportDetail)
    }

    /**
     * Requests the summary totals for the current filter and writes them into the four header
     * TextViews, reading the file-level filter values at call time.
     */
    private fun headerTotal(){
        val request = ReportRequest()
        request.id_store = id_store
        request.from_date = date_start
        request.to_date = date_end

        Log.e("id_store", id_store)
        Log.e("date_start", date_start)
        Log.e("date_start", date_end)


        // Retrofit delivers these callbacks on the main thread, so onResponse can update the views
        // directly.
        val apiInterface = Retro().retroClientInstance.create(ReportApi::class.java)
        apiInterface.total(request).enqueue(object : Callback<ReportResponse>{
            override fun onResponse(
                call: Call<ReportResponse>,
                response: Response<ReportResponse>
            ) {
                try {
                    if (response.body() != null){
                        val data = response.body()

                        val subTotal = Converter.rupiah(data?.data?.sub_total.toString().toDouble())
                        val totalDiskon = "(" + Converter.rupiah(data?.data?.total_diskon.toString().toDouble()) + ")"
                        val total = Converter.rupiah(data?.data?.total.toString().toDouble())
                        val jumlah = data?.data?.jumlah + " Item(s)"

                        findViewById<TextView>(R.id.tv_sub_total_report_detail).text = subTotal
                        findViewById<TextView>(R.id.tv_diskon_total_report_detail).text = totalDiskon
                        findViewById<TextView>(R.id.tv_grand_total_report_detail).text = total
                        findViewById<TextView>(R.id.tv_total_item_report_detail).text = jumlah

                    } else if (response.errorBody() != null) {
                        val gson = Gson()
                        val errorMessage = gson.fromJson(
                            response.errorBody()!!.charStream(),
                            ErrorResponse::class.java
                        )

                        Log.e("Error Total", errorMessage.toString())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(this@ReportDetailActivity, "Terjadi Kesalahan !", Toast.LENGTH_LONG).show()
                }
            }

            // Network failures are only logged; the header is left unchanged and no toast is
            // shown.
            override fun onFailure(call: Call<ReportResponse>, t: Throwable) {
                Log.e("Error Total", "Total Bermasalah")
            }

        })
    }
}
