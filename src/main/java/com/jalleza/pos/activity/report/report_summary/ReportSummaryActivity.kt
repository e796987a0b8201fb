/*
 * Lets the user pick a date range for a store, then shows the header totals and the list of
 * transactions for that range. Both date pickers write into one shared calendar, and each writes a
 * display string into its field and an API string into a file-level variable. The search button
 * and swipe-to-refresh send two independent requests: headerTotal fills the total labels directly,
 * and the presenter fills the list adapter through onLoadingReport and onResultReport. Tapping a
 * row copies its values into Constant and closes the screen.
 */
package com.jalleza.pos.activity.report.report_summary

import android.app.DatePickerDialog
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.jalleza.pos.R
import com.jalleza.pos.data.Constant
import com.jalleza.pos.data.database.SharedPreference
import com.jalleza.pos.data.model.report.summary.ResponseReportSummary
import com.jalleza.pos.rest.ErrorResponse
import com.jalleza.pos.rest.Retro
import com.jalleza.pos.rest.report.ReportApi
import com.jalleza.pos.rest.report.ReportRequest
import com.jalleza.pos.rest.report.ReportResponse
import com.jalleza.pos.util.Converter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.activity_report_summary.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * These are top-level private variables, not instance fields, so they live for the whole process
 * and keep their values across instances of this activity.
 */
private var id_store = ""
/**
 * Holds the start date in yyyy-MM-dd form. It stays empty until a start date is picked and is sent
 * as it is.
 */
private var date_start = ""
private var date_end = ""

class ReportSummaryActivity : AppCompatActivity(), ReportSummaryContract.View {
    private lateinit var ReportSummaryAdapter: ReportSummaryAdapter
    private lateinit var ReportSummaryPresenter: ReportSummaryPresenter
    private lateinit var sharedPreference: SharedPreference
    /**
     * One calendar serves both pickers, so either dialog opens at whichever date was picked last.
     */
    val myCalendar: Calendar = Calendar.getInstance()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_summary)

        // The presenter's init calls initActivity, which uses the RecyclerView and swipe layout,
        // so this line must come after setContentView.
        ReportSummaryPresenter = ReportSummaryPresenter(this)
        sharedPreference = SharedPreference(this)

        // Copies the picked year, zero-based month and day into the shared calendar before
        // formatting, because the update functions read from the calendar.
        val dateStart = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            myCalendar.set(Calendar.YEAR, year)
            myCalendar.set(Calendar.MONTH, monthOfYear)
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            updateLabelStart()
        }
        val dateEnd = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            myCalendar.set(Calendar.YEAR, year)
            myCalendar.set(Calendar.MONTH, monthOfYear)
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            updateLabelEnd()
        }
        edt_date_start_report_summary.setOnClickListener {
            DatePickerDialog(
                this, dateStart,
                // open the dialog at the date currently held in myCalendar
                myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }
        edt_date_end_report_summary.setOnClickListener {
            DatePickerDialog(
                this, dateEnd,
                // open the dialog at the date currently held in myCalendar
                myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        // The totals request and the list request run in parallel, and neither waits for the
        // other.
        btn_search_report_summary.setOnClickListener{
            headerTotal()
            ReportSummaryPresenter.listReport(id_store, date_start, date_end)
        }
    }

    override fun onStart() {
        super.onStart()
        // This is read again on every start, so a store change saved elsewhere takes effect when
        // the screen comes back.
        id_store = sharedPreference.getValueString("id_store").toString()

    }

    /**
     * Formats the same calendar two ways. With month index 2 and day 5, the field shows 05/03/
     * followed by the year, and date_start gets the year followed by -03-05.
     */
    private fun updateLabelStart() {
        val myFormat = "dd/MM/yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        edt_date_start_report_summary.setText(sdf.format(myCalendar.time))

        val myFormatSend = "yyyy-MM-dd"
        val sdfSend = SimpleDateFormat(myFormatSend, Locale.US)
        date_start = sdfSend.format(myCalendar.time)
    }
    private fun updateLabelEnd() {
        val myFormat = "dd/MM/yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        edt_date_end_report_summary.setText(sdf.format(myCalendar.time))

        val myFormatSend = "yyyy-MM-dd"
        val sdfSend = SimpleDateFormat(myFormatSend, Locale.US)
        date_end = sdfSend.format(myCalendar.time)
    }

    /**
     * Builds the request from the current file-level store and dates, and uses its own Retro
     * client and ReportApi rather than ApiService.
     */
    private fun headerTotal(){
        val request = ReportRequest()
        request.id_store = id_store
        request.from_date = date_start
        request.to_date = date_end
        val api = Retro().getRetroClientInstance().create(ReportApi::class.java)
        api.total(request).enqueue(object : Callback<ReportResponse> {
            override fun onResponse(call: Call<ReportResponse>, response: Response<ReportResponse>) {
                try {
                    if (response.body() != null){
                        val total = response.body()

                        val sub_total_rupiah = Converter.rupiah(total?.data?.sub_total.toString().toDouble())
                        // The parentheses show the discount as a deduction.
                        val diskon_total = "(" + Converter.rupiah(total?.data?.total_diskon.toString().toDouble()) + ")"
                        val grand_total = Converter.rupiah(total?.data?.total.toString().toDouble())
                        val qty = total?.data?.jumlah + " Item(s)"

                        tv_sub_total_report_summary.text = sub_total_rupiah
                        tv_diskon_total_report_summary.text = diskon_total
                        tv_grand_total_report_summary.text = grand_total
                        tv_total_item_report_summary.text = qty
                    }else if (response.errorBody() != null){
                        val gson = Gson()
                        val message: ErrorResponse =
                            gson.fromJson(
                                response.errorBody()!!.charStream(),
                                ErrorResponse::class.java
                            )

                        Log.e("Error Total", message.toString())

                    }
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }

            // A network failure is only logged, and the labels keep their previous values.
            override fun onFailure(call: Call<ReportResponse>, t: Throwable) {
                Log.e("Error Total", "Total Bermasalah")
            }
        })
    }

    /**
     * The presenter calls this during its construction. It creates the adapter with an empty list,
     * wires up the RecyclerView, and sets up the refresh and back listeners.
     */
    override fun initActivity() {
        ReportSummaryAdapter = ReportSummaryAdapter(this , arrayListOf()){
                dataReportSummary, position, type ->
            Constant.NOMOR_TRANSAKSI = dataReportSummary.nomor_transaksi!!
            Constant.TGL_TRANSAKSI = dataReportSummary.tgl_transaksi!!
            Constant.JUMLAH = dataReportSummary.jumlah!!
            Constant.SUB_TOTAL = dataReportSummary.sub_total!!
            Constant.TOTAL_DISKON = dataReportSummary.total_diskon!!
            Constant.TOTAL = dataReportSummary.total!!
            finish()
        }


        rv_list_report_summary.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ReportSummaryAdapter
        }
        swipe_list_report_summary.setOnRefreshListener {
            // The list is cleared before reloading, so it stays empty until the new result arrives
            // or the request fails.
            ReportSummaryAdapter.clearReportSummary()
            headerTotal()
            ReportSummaryPresenter.listReport(
                id_store,
                date_start,
                date_end
            )
        }
        btn_back_report_summary.setOnClickListener {
            finish()
        }

    }

    override fun onLoadingReport(loading: Boolean) {
        // Both branches just copy the flag into isRefreshing.
        when {
            loading -> {
                swipe_list_report_summary.isRefreshing = true
            }
            !loading -> {
                swipe_list_report_summary.isRefreshing = false
            }
        }
    }

    override fun onResultReport(responseReportSummary: ResponseReportSummary) {
        // Passes the response's list straight to the adapter, which replaces its rows through
        // updateReportSummary.
        val dataReportSummary = responseReportSummary.dataReportSummary
        ReportSummaryAdapter.updateReportSummary(dataReportSummary)
    }
}
