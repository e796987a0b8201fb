/*
 * Records an incoming stock quantity for one article on a chosen date. onStart reads the store and
 * article filters from the launching intent, shows the article details and asks
 * StockInputPresenter for matching articles; initActivity wires the list, buttons and date picker.
 * Saving needs an article, a picked date and a numeric quantity, then posts a StockInputRequest
 * and reloads the list on success. The filters, quantity and date are top-level private variables,
 * so every instance of this activity in the process shares them.
 */
package com.jalleza.pos.activity.stockinput

import android.app.Activity
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.jalleza.pos.R
import com.jalleza.pos.activity.qrcode.QRStockInputActivity
import com.jalleza.pos.data.Constant
import com.jalleza.pos.data.database.SharedPreference
import com.jalleza.pos.data.model.article.DataArticle
import com.jalleza.pos.data.model.article.ResponseArticleList
import com.jalleza.pos.rest.ErrorResponse
import com.jalleza.pos.rest.Retro
import com.jalleza.pos.rest.stockinput.StockInputApi
import com.jalleza.pos.rest.stockinput.StockInputRequest
import com.jalleza.pos.rest.stockinput.StockInputResponse
import com.jalleza.pos.util.Converter
import kotlinx.android.synthetic.main.activity_stock_input.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Assigned in onCreate and given to each DatePickerDialog opened from the date field; being
 * top-level, it holds the listener of the most recently created activity.
 */
private lateinit var date: DatePickerDialog.OnDateSetListener
/**
 * Set from the quantity field just before add is called.
 */
private var jumlah = 0
private var id_store = ""
/**
 * Empty means no article was passed in, and the save button refuses to save while it stays empty.
 */
private var qrcode = ""
private var artikel = ""
private var warna = ""
private var harga = ""
private var ukuran = ""
// "now" means no transaction date has been picked yet
private var date_transaction = ""

class StockInputActivity : AppCompatActivity(), StockInputContract.View {

    private lateinit var stockInputAdapter: StockInputAdapter
    private lateinit var stockInputPresenter: StockInputPresenter
    private lateinit var sharedPreference: SharedPreference

    /**
     * Starts at the current time and keeps the last picked date, so reopening the picker starts
     * from that date.
     */
    val myCalendar: Calendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_input)
        stockInputPresenter = StockInputPresenter(this)

        sharedPreference = SharedPreference(this)
        // Copies the picked day into myCalendar, then updateLabel sets both the shown text and
        // date_transaction from it.
        date = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            myCalendar.set(Calendar.YEAR, year)
            myCalendar.set(Calendar.MONTH, monthOfYear)
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            updateLabel()
        }
    }

    override fun onStart() {
        super.onStart()
        // If the stored value is null, toString yields the text "null" rather than an empty
        // string.
        id_store = sharedPreference.getValueString("id_store").toString()
        qrcode = ""
        artikel = ""
        warna = ""
        // Reset while the date field is empty, so a new screen needs a date picked before saving,
        // while one coming back from the background keeps the date it shows.
        if (edt_date_stockinput.text.isEmpty()) date_transaction = "now"
        // Intent extras override the store id read from preferences. A key missing from the bundle
        // makes getString return null, which toString turns into the text "null".
        if (intent.extras != null) {
            val bundle = intent.extras
            id_store = bundle?.getString("id_store").toString()
            qrcode = bundle?.getString("qrcode").toString()
            artikel = bundle?.getString("artikel").toString()
            harga = bundle?.getString("harga").toString()
            warna = bundle?.getString("warna").toString()
            ukuran = bundle?.getString("ukuran").toString()
            tv_artikel_stockinput.text = "Artikel: $artikel ($ukuran)"
            // harga must parse as a number, for example "50000", before Converter.rupiah formats
            // it; non-numeric text throws here.
            tv_harga_stockinput.text = "Harga: ${Converter.rupiah(harga.toDouble())}"
            tv_warna_stockinput.text = "Warna: $warna"
            // Defaults an empty quantity to 1 and focuses it, so saving right away records one
            // item; a quantity typed before the screen went to the background stays.
            if (edt_qty_stockinput.text.isEmpty()) edt_qty_stockinput.setText("1")
            edt_qty_stockinput.requestFocus()

            // The list is only fetched when the intent carries extras; otherwise it stays empty
            // until a swipe refresh.
            stockInputPresenter.listArticle(
                id_store,
                qrcode,
                artikel,
                warna
            )
        }
    }

    /**
     * Closes the screen without setting a result.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun initActivity() {
        // A tapped article is passed on through the shared Constant fields and the screen closes.
        // Each !! throws if that field of the article is null, and the position and type arguments
        // are unused.
        stockInputAdapter = StockInputAdapter(this, arrayListOf(),
            { dataArticle: DataArticle, position: Int, type: String ->
                Constant.QRCODE = dataArticle.qrcode!!
                Constant.NOMOR_BARU = dataArticle.nomor_baru!!
                Constant.SGROUP = dataArticle.sGroup!!
                Constant.WARNA = dataArticle.warna!!
                Constant.UKURAN = dataArticle.ukuran!!
                Constant.GAMBAR_NAMA = dataArticle.gambar_nama!!
                Constant.JUMLAH = dataArticle.jumlah!!
                finish()
            })

        rv_list_stockinput.layoutManager = LinearLayoutManager(rv_list_stockinput.context)
        rv_list_stockinput.adapter = stockInputAdapter

        // Empties the list before reloading it with the current filters, so rows from the old list
        // are not left on screen.
        swipe_list_stockinput.setOnRefreshListener {
            stockInputAdapter.clearArticle()
            stockInputPresenter.listArticle(id_store, qrcode, artikel, warna)
        }
        btn_back_stockinput.setOnClickListener { finish() }

        // Replaces this screen with the QR scanner; because it finishes, pressing back in the
        // scanner does not return to this instance.
        fab_stockinput.setOnClickListener {
            val intent = Intent(this, QRStockInputActivity::class.java)
            startActivity(intent)
            finish()
        }

        btn_save_stockinput.setOnClickListener {
            // date_transaction still "now" means no date has been picked since the screen was
            // reset.
            if (qrcode == "" || date_transaction == "now") {
                val toast = Toast.makeText(
                    this,
                    "Artikel / Tanggal Belum Dipilih !",
                    Toast.LENGTH_LONG
                )
                toast.show()
            } else {
                // Empty or non-numeric quantity text is refused with a message.
                val qty = edt_qty_stockinput.text.toString().toIntOrNull()
                if (qty == null) {
                    val toast = Toast.makeText(
                        this,
                        "Jumlah Tidak Boleh Kosong !",
                        Toast.LENGTH_LONG
                    )
                    toast.show()
                } else {
                    jumlah = qty
                    add(id_store, qrcode, jumlah, date_transaction)
                }
            }
        }

        // Returning true on Enter consumes the key after hiding the keyboard; other keys fall
        // through to the field.
        edt_qty_stockinput.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                hideSoftKeyboard()
                true
            } else {
                false
            }
        })

        // The picker opens on the date held in myCalendar.
        edt_date_stockinput.setOnClickListener {
            DatePickerDialog(
                this, date, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

    }

    /**
     * Drives the swipe layout's spinner, which also shows loading for refreshes started by the
     * presenter.
     */
    override fun onLoadingArticle(loading: Boolean) {
        if (loading) {
            swipe_list_stockinput.isRefreshing = true
        } else if (!loading) {
            swipe_list_stockinput.isRefreshing = false
        }
    }

    /**
     * Replaces the adapter's rows with the articles in the response.
     */
    override fun onResultArticle(responseArticleList: ResponseArticleList) {
        val dataArticle = responseArticleList.dataArticle
        stockInputAdapter.updateArticle(dataArticle)
    }

    /**
     * Hides the keyboard for the currently focused view; with no focus, the window token passed is
     * null.
     */
    fun Activity.hideSoftKeyboard() {
        val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
    }

    /**
     * Shows a blocking progress dialog, posts one stock entry and reports the outcome with toasts.
     */
    fun add(
        id_store: String,
        qrcode_get: String,
        jumlah: Int,
        tanggal: String,
    ) {
        val pd = ProgressDialog(this)
        pd.setTitle("Sedang Memproses")
        pd.setMessage("Mohon Tunggu")
        pd.show()

        // Inside apply, the right-hand names are the method's parameters, which shadow the
        // top-level variables of the same name.
        val request = StockInputRequest().apply {
            this.id_store = id_store
            this.qrcode = qrcode_get
            this.jumlah = jumlah
            this.tanggal = tanggal
        }

        // A fresh Retro client and StockInputApi are built for every save.
        val retro = Retro().retroClientInstance.create(StockInputApi::class.java)
        retro.add(request).enqueue(object : Callback<StockInputResponse> {
            override fun onFailure(call: Call<StockInputResponse>, t: Throwable) {
                pd.cancel()
                var toast = Toast.makeText(
                    this@StockInputActivity,
                    "Koneksi Bermasalah",
                    Toast.LENGTH_LONG
                )
                toast.show()
                Log.e("Error", "Add Stock Bermasalah")
            }

            override fun onResponse(
                call: Call<StockInputResponse>,
                response: Response<StockInputResponse>
            ) {
                try {
                    if (response.body() != null) {
                        val body = response.body()
                        // Both success and message go through toString, so a missing success value
                        // becomes "null" and is treated as a failure.
                        val status = body?.success.toString()
                        val message = body?.message.toString()
                        // On success, the list is reloaded with the top-level filters. The
                        // quantity field and the date are kept, so pressing save again posts the
                        // same values.
                        if (status == "true") {
                            stockInputAdapter.clearArticle()
                            stockInputPresenter.listArticle(
                                id_store,
                                qrcode,
                                artikel,
                                warna
                            )
                            pd.cancel()
                        } else {
                            pd.cancel()
                            var toast = Toast.makeText(
                                this@StockInputActivity,
                                message,
                                Toast.LENGTH_LONG
                            )
                            toast.show()
                        }
                    } else if (response.errorBody() != null) {
                        val gson = Gson()
                        // The error body is read as JSON into ErrorResponse, and its message field
                        // is shown to the user.
                        val message = gson.fromJson(response.errorBody()!!.charStream(), ErrorResponse::class.java)
                        pd.cancel()
                        Log.e("Error", message.toString())
                        var toast = Toast.makeText(
                            this@StockInputActivity,
                            message.message,
                            Toast.LENGTH_LONG
                        )
                        toast.show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    pd.cancel()
                    var toast = Toast.makeText(
                        this@StockInputActivity,
                        "Terjadi Kesalahan !",
                        Toast.LENGTH_LONG
                    )
                    toast.show()
                }
            }
        })
    }

    /**
     * Shows the date as day/month/year with slashes and stores it for the request as
     * year-month-day with dashes. Locale.US keeps the digits in ASCII whatever the device language
     * is.
     */
    private fun updateLabel() {
        val myFormat = "dd/MM/yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        edt_date_stockinput.setText(sdf.format(myCalendar.time))

        val myFormatSend = "yyyy-MM-dd"
        val sdf2 = SimpleDateFormat(myFormatSend, Locale.US)
        date_transaction = sdf2.format(myCalendar.time)
    }

}
