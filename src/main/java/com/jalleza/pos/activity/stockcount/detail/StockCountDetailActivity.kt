/*
 * Screen for recording counted items in a stock count. It takes a scanned article from the intent
 * extras, shows its article, size, price and colour, and collects a quantity and a note. Saving
 * posts these through StockcountApi and then reloads the list of counted items for the current
 * count through the presenter. File-level variables hold the selected item and the count number,
 * and they outlive any one instance of the activity. The adapter only exists after initActivity,
 * so that call must come before any list result or save callback reaches this class.
 */
package com.jalleza.pos.activity.stockcount.detail

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.jalleza.pos.R
import com.jalleza.pos.activity.qrcode.QRStockcountDetailActivity
import com.jalleza.pos.activity.stockcount.StockCountActivity
import com.jalleza.pos.activity.stockcount.search.StockCountSearchActivity
import com.jalleza.pos.data.Constant
import com.jalleza.pos.data.database.SharedPreference
import com.jalleza.pos.data.model.stockcount.DataStockcountList
import com.jalleza.pos.data.model.stockcount.ResponseStockcountList
import com.jalleza.pos.rest.ErrorResponse
import com.jalleza.pos.rest.Retro
import com.jalleza.pos.rest.stockcount.StockcountApi
import com.jalleza.pos.rest.stockcount.StockcountRequest
import com.jalleza.pos.rest.stockcount.StockcountResponse
import com.jalleza.pos.util.Converter

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * File-level state shared by onCreate, the click listeners and the network callback. jumlah is
 * parsed from the quantity field at save time. nomor_stockcount and id_store are the values sent
 * with each save.
 */
var jumlah = 0
var nomor_stockcount = ""
var id_store = ""

/**
 * A non-empty qrcode marks an article as selected, and the save button checks this first. When the
 * activity starts without extras, these keep whatever an earlier instance left, until a successful
 * save resets qrcode to "".
 */
var qrcode = ""
var artikel = ""
var harga = ""
var warna = ""
var ukuran = ""
var note = ""

class StockCountDetailActivity : AppCompatActivity(), StockCountDetailContract.View {

    private lateinit var sharedPreference: SharedPreference

    /**
     * Assigned only in initActivity. Being lateinit, any use before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var StockCountDetailAdapter: StockCountDetailAdapter
    private lateinit var StockCountDetailPresenter: StockCountDetailPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_count_detail)

        this.StockCountDetailPresenter = StockCountDetailPresenter(this)
        sharedPreference = SharedPreference(this)
        id_store = sharedPreference.getValueString("id_store").toString()

        //getData From Bundle
        if (intent.extras !== null) {
            val bundle = intent.extras
            // getString returns null for a missing key, and Kotlin's null.toString() gives the
            // text "null". A missing extra therefore becomes "null" rather than staying null.
            id_store = bundle?.getString("id_store").toString()

            qrcode = bundle?.getString("qrcode").toString()
            artikel = bundle?.getString("artikel").toString()
            harga = bundle?.getString("harga").toString()
            warna = bundle?.getString("warna").toString()
            ukuran = bundle?.getString("ukuran").toString()

            //Set View
            findViewById<TextView>(R.id.tv_artikel_stockcount_detail).text =
                "Artikel: " + artikel + " (" + ukuran + ")"
            findViewById<TextView>(R.id.tv_harga_stockcount_detail).text =
                "Harga: " + Converter.rupiah(harga.toDouble())
            findViewById<TextView>(R.id.tv_warna_stockcount_detail).text =
                "Warna: " + warna
            // The quantity starts at 1 and takes focus, so the user can save right away or type
            // over it.
            findViewById<EditText>(R.id.edt_qty_stockcount_detail).setText("1")
            findViewById<EditText>(R.id.edt_qty_stockcount_detail).requestFocus()
        }

        // The count number is always read from preferences, never from the extras. It then drives
        // the first list load.
        nomor_stockcount = sharedPreference.getValueString("nomor_stockcount").toString()
        StockCountDetailPresenter.listStockcount(nomor_stockcount)
    }

    /**
     * Back navigation opens StockCountActivity explicitly and closes this screen, rather than
     * returning to whatever activity was below.
     */
    override fun onBackPressed() {
        val intent = Intent(this, StockCountActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun initActivity() {

        // Tapping a row copies its count number, article, size, colour and both quantities into
        // Constant fields. Each !! throws NullPointerException if that field is null in the row.
        StockCountDetailAdapter =
            StockCountDetailAdapter(this, ArrayList()) { dataStockcountList: DataStockcountList, position: Int, type: String ->
                Constant.NOMOR_STOCKCOUNT = dataStockcountList.nomor_stockcount!!
                Constant.ARTIKEL = dataStockcountList.artikel!!
                Constant.UKURAN = dataStockcountList.ukuran!!
                Constant.WARNA = dataStockcountList.warna!!
                Constant.QTYSTOCK = dataStockcountList.qtystock!!
                Constant.QTYCOUNT = dataStockcountList.qtycount!!

                // Closing without starting anything returns to the activity below in the back
                // stack, which can then read the Constant values.
                finish()
            }

        findViewById<RecyclerView>(R.id.rv_list_stockcount_detail).apply {
            layoutManager = LinearLayoutManager(this.context)
            adapter = StockCountDetailAdapter
        }

        // Pull-to-refresh empties the adapter first, so the reloaded rows replace the old ones
        // rather than being added after them.
        findViewById<SwipeRefreshLayout>(R.id.swipe_list_stockcount_detail).setOnRefreshListener {
            StockCountDetailAdapter.clearStockcountList()
            StockCountDetailPresenter.listStockcount(nomor_stockcount)
        }

        findViewById<ImageView>(R.id.btn_back_stockcount_detail).setOnClickListener {
            val intent = Intent(this, StockCountActivity::class.java)
            startActivity(intent)
            finish()
        }

        // compoundDrawables is ordered left, top, right, bottom, so index 2 is the right-hand
        // icon. A finger lift whose rawX lies within that icon's width of the field's right edge
        // counts as tapping the icon.
        findViewById<EditText>(R.id.edt_search_stockcount_detail).setOnTouchListener { v, event ->
            val DRAWABLE_RIGHT = 2
            if (event.action == MotionEvent.ACTION_UP) {
                if (event.rawX >= (findViewById<EditText>(R.id.edt_search_stockcount_detail).right - findViewById<EditText>(R.id.edt_search_stockcount_detail).compoundDrawables[DRAWABLE_RIGHT].bounds.width())) {
                    // The typed text goes to the search screen as "qrcode_scan", and this screen
                    // finishes.
                    val bundle = Bundle()
                    bundle.putString(
                        "qrcode_scan",
                        findViewById<EditText>(R.id.edt_search_stockcount_detail).text.toString()
                    )
                    val intent = Intent(this, StockCountSearchActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                    finish()
                }
            }
            // Returning false leaves the touch unconsumed, so the EditText still handles focus and
            // cursor placement.
            false
        }

        // Only ACTION_DOWN with KEYCODE_ENTER is handled, so the search starts once per Enter
        // press, from a keyboard or from a scanner that ends its input with Enter.
        findViewById<EditText>(R.id.edt_search_stockcount_detail).setOnKeyListener(
            View.OnKeyListener { _, keyCode, event ->
                if (event.action === KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_ENTER -> {
                            val bundle = Bundle()
                            bundle.putString(
                                "qrcode_scan",
                                findViewById<EditText>(R.id.edt_search_stockcount_detail).text.toString()
                            )
                            val intent = Intent(this, StockCountSearchActivity::class.java)
                            intent.putExtras(bundle)
                            startActivity(intent)
                            finish()

                            // Returning true consumes the Enter key, so the field does not also
                            // insert a newline.
                            return@OnKeyListener true
                        }
                    }
                }
                false
            })

        // The floating button opens the QR scanner for detail entries and closes this screen.
        findViewById<FloatingActionButton>(R.id.fab_stockcount_detail).setOnClickListener {
            val intent = Intent(this, QRStockcountDetailActivity::class.java)
            startActivity(intent)
            finish()
        }

        // Saving requires a selected article and a positive quantity. toIntOrNull maps "" or "abc"
        // to 0, which the check below rejects. "3" passes and is sent as "3".
        findViewById<Button>(R.id.btn_save_stockcount_detail).setOnClickListener {
            if (qrcode != "") {
                jumlah = findViewById<EditText>(R.id.edt_qty_stockcount_detail).text.toString().toIntOrNull() ?: 0
                note = findViewById<EditText>(R.id.edt_note_stockcount_detail).text.toString()

                if (jumlah <= 0) {
                    val toast = Toast.makeText(
                        this,
                        "Jumlah Tidak Boleh Kosong !",
                        Toast.LENGTH_LONG
                    )
                    toast.show()
                } else {
                    add(id_store, qrcode, jumlah.toString(), note, nomor_stockcount)
                }
            } else {
                val toast = Toast.makeText(
                    this,
                    "Artikel Belum Dipilih !",
                    Toast.LENGTH_LONG
                )
                toast.show()
            }
        }

        // Enter in the note field only hides the keyboard. It does not save.
        findViewById<EditText>(R.id.edt_note_stockcount_detail).setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (event.getAction() === KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_ENTER -> {
                        hideSoftKeyboard()

                        return@OnKeyListener true
                    }
                }
            }
            false
        })
    }

    /**
     * Mirrors the presenter's loading state onto the swipe-refresh spinner.
     */
    override fun onLoadingStockcountList(loading: Boolean) {
        when {
            loading -> findViewById<SwipeRefreshLayout>(R.id.swipe_list_stockcount_detail).isRefreshing =
                true
            !loading -> findViewById<SwipeRefreshLayout>(R.id.swipe_list_stockcount_detail).isRefreshing =
                false
        }
    }

    /**
     * Hands the whole returned list to the adapter. Whether it replaces or appends is up to
     * updateStockcountList. The refresh and save paths clear the adapter before reloading.
     */
    override fun onResultStockcountList(responseStockcountList: ResponseStockcountList) {
        val dataStockcountList = responseStockcountList.dataStockcountList
        StockCountDetailAdapter.updateStockcountList(dataStockcountList)
    }

    //POST DATA STOCKCOUNT
    fun add(
        id_store: String,
        qrcode_get: String,
        qtycount: String,
        note: String,
        nomor_stockcount: String
    ) {
        // The dialog stays up until one of the callback branches below cancels it. Each branch,
        // including the exception and failure paths, cancels it.
        val progressDialog = ProgressDialog(this)
        progressDialog.setTitle("Sedang Memproses")
        progressDialog.setMessage("Mohon Tunggu")
        progressDialog.show()

        val request =
            StockcountRequest()
        request.id_store = id_store
        request.qrcode = qrcode_get
        request.qtycount = qtycount
        request.note = note
        request.nomor_stockcount = nomor_stockcount

        // A new API proxy is created from the Retro client on every save.
        val retro = Retro().getRetroClientInstance().create(
            StockcountApi::class.java
        )

        // enqueue runs the request asynchronously. On Android, Retrofit delivers onResponse and
        // onFailure on the main thread, so the view updates here are made from the UI thread.
        retro.add(request).enqueue(object : Callback<StockcountResponse> {
            override fun onResponse(
                call: Call<StockcountResponse>,
                response: Response<StockcountResponse>
            ) {
                try {
                    when {
                        response.body() != null -> {
                            val body = response.body()
                            // success is compared as text, so only a value whose string form is
                            // "true" counts. A null success becomes "null" and goes to the message
                            // branch.
                            val status = body?.success.toString()
                            val message = body?.message.toString()

                            // After a successful save, the list is reloaded and the form is
                            // cleared. qrcode is reset so the next save needs a new article, and
                            // focus returns to search for the next scan.
                            if (status == "true") {
                                StockCountDetailAdapter.clearStockcountList()
                                StockCountDetailPresenter.listStockcount(nomor_stockcount)
                                findViewById<EditText>(R.id.edt_search_stockcount_detail).requestFocus()
                                findViewById<TextView>(R.id.tv_artikel_stockcount_detail).text =
                                    "Artikel: "
                                findViewById<TextView>(R.id.tv_warna_stockcount_detail).text =
                                    "Warna: "
                                findViewById<TextView>(R.id.tv_harga_stockcount_detail).text =
                                    "Harga: "
                                findViewById<EditText>(R.id.edt_qty_stockcount_detail).setText(
                                    ""
                                )
                                findViewById<EditText>(R.id.edt_note_stockcount_detail).setText(
                                    ""
                                )
                                qrcode = ""
                                progressDialog.cancel()
                            } else {
                                progressDialog.cancel()
                                val toast = Toast.makeText(
                                    this@StockCountDetailActivity,
                                    message,
                                    Toast.LENGTH_LONG
                                )
                                toast.show()
                            }
                        }

                        // A non-2xx reply has no body but has an error body, which is parsed as
                        // ErrorResponse. A parse failure falls through to the catch below.
                        response.errorBody() != null -> {
                            val gson = Gson()
                            val message: ErrorResponse = gson.fromJson(
                                response.errorBody()!!.charStream(),
                                ErrorResponse::class.java
                            )

                            progressDialog.cancel()
                            Log.e("Error", message.toString())
                            val toast =
                                Toast.makeText(
                                    this@StockCountDetailActivity,
                                    message.message,
                                    Toast.LENGTH_LONG
                                )
                            toast.show()
                        }
                    }
                } catch (e: Exception) {
                    // Any exception while handling the reply, such as a Gson parse error, ends
                    // with the dialog cancelled and a generic error toast.
                    e.printStackTrace()
                    progressDialog.cancel()
                    val toast =
                        Toast.makeText(
                            this@StockCountDetailActivity,
                            "Terjadi Kesalahan !",
                            Toast.LENGTH_LONG
                        )
                    toast.show()
                }
            }

            // Called when no HTTP response arrived, for example because of a network error, or
            // when the request or reply could not be converted.
            override fun onFailure(call: Call<StockcountResponse>, t: Throwable) {
                progressDialog.cancel()
                val toast =
                    Toast.makeText(
                        this@StockCountDetailActivity,
                        "Koneksi Bermasalah",
                        Toast.LENGTH_LONG
                    )
                toast.show()
                Log.e("Error", "Add Stockcount Bermasalah")
            }

        })
    }

    // FUNGSI UNTUK MENGHILANGKAN KEYBOARD
    fun Activity.hideSoftKeyboard() {
        (getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            currentFocus?.windowToken,
            0
        )
    }
}
