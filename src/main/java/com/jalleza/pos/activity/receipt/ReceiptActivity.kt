/*
 * Runs the screen for receiving a packing list at a store: a packing-list number from the launch
 * extras or the text field drives two server calls, the presenter's article list and listTotal's
 * count, and the count decides whether the submit button is enabled. Every search path (launch,
 * swipe refresh, drawable tap, Enter) sends the same no_pl and id_store to both calls, and all
 * paths except launch first clear the adapter. The add method posts that pair, and on success it
 * clears the list and field, sets the total to 0 and disables the button. ReceiptAdapter is
 * assigned only in initActivity, so that must run before any handler or onResultArticle uses it.
 */
package com.jalleza.pos.activity.receipt

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.jalleza.pos.R
import com.jalleza.pos.activity.receipt.packinglist.PackingListActivity
import com.jalleza.pos.data.Constant
import com.jalleza.pos.data.database.SharedPreference
import com.jalleza.pos.data.model.article.DataArticle
import com.jalleza.pos.data.model.article.ResponseArticleList
import com.jalleza.pos.rest.ErrorResponse
import com.jalleza.pos.rest.Retro
import com.jalleza.pos.rest.receipt.ReceiptApi
import com.jalleza.pos.rest.receipt.ReceiptRequest
import com.jalleza.pos.rest.receipt.ReceiptResponse
import kotlinx.android.synthetic.main.activity_receipt.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Top-level and shared by every handler in this screen; the parameters of add and listTotal shadow
 * it inside those methods.
 */
var id_store: String = ""

/**
 * Overwritten from the text field just before each request, so requests always use what is
 * currently typed.
 */
var no_pl: String = ""

class ReceiptActivity : AppCompatActivity(), ReceiptContract.View {
    private lateinit var ReceiptPresenter: ReceiptPresenter

    lateinit var ReceiptAdapter: ReceiptAdapter

    private lateinit var sharedPreference: SharedPreference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receipt)

        ReceiptPresenter = ReceiptPresenter(this)

        sharedPreference = SharedPreference(this)
        // Read here and again in onStart, so later requests pick up a store changed while the
        // screen was stopped.
        id_store = sharedPreference.getValueString("id_store").toString()

        // Submitting stays disabled until listTotal reports a count above zero.
        btn_receipt.setBackgroundResource(R.drawable.button_disable)
        btn_receipt.isEnabled = false

        if (intent.extras != null){
            val extras = intent.extras
            edt_nopl_receipt.setText(extras?.getString("no_pl"))
            // getString returns a nullable String, so a missing key becomes the text "null" after
            // toString and is sent as the number.
            no_pl = extras?.getString("no_pl").toString()

            ReceiptPresenter.listArticle(no_pl, id_store)
            listTotal(no_pl, id_store)
        }

    }

    override fun onStart() {
        super.onStart()

        id_store = sharedPreference.getValueString("id_store").toString()
    }

    override fun onBackPressed() {
        finish()
    }

    override fun initActivity() {
        // Selecting an item copies its fields into Constant and closes the screen. Each !! throws
        // if that field is null, so a partly filled article fails before finish runs.
        ReceiptAdapter = ReceiptAdapter(this, arrayListOf()) { dataArticle: DataArticle, position: Int, type: String ->
            Constant.QRCODE = dataArticle.qrcode!!
            Constant.NOMOR_BARU = dataArticle.nomor_baru!!
            Constant.SGROUP = dataArticle.sGroup!!
            Constant.WARNA = dataArticle.warna!!
            Constant.UKURAN = dataArticle.ukuran!!
            Constant.GAMBAR_NAMA = dataArticle.gambar_nama!!
            Constant.JUMLAH = dataArticle.jumlah!!
            finish()
        }

        with(rv_list_receipt) {
            layoutManager = LinearLayoutManager(context)
            adapter = ReceiptAdapter
        }

        // Reads the field again so edits made since the last search are used.
        swipe_list_receipt.setOnRefreshListener {
            no_pl = edt_nopl_receipt.text.toString()
            ReceiptAdapter.clearArticle()
            ReceiptPresenter.listArticle(no_pl, id_store)
            listTotal(no_pl, id_store)
        }

        btn_back_receipt.setOnClickListener{
            finish()
        }

        btn_receipt.setOnClickListener {
            no_pl = edt_nopl_receipt.text.toString()
            add(no_pl, id_store)
        }

        val fab: View = findViewById(R.id.fab)
        // Opens the packing-list screen and finishes this one, so back from there does not return
        // here.
        fab.setOnClickListener {
            val intent = Intent(this, PackingListActivity::class.java)
            startActivity(intent)
            finish()
        }

        // A tap on the right-hand drawable of the field starts the search
        edt_nopl_receipt.setOnTouchListener { v, event ->
            if (event.action === MotionEvent.ACTION_UP) {
                // Index 2 is the end (right) compound drawable. The touch counts when its x
                // position is within that drawable's width of the field's right edge.
                if (event.rawX >= edt_nopl_receipt.right - edt_nopl_receipt.compoundDrawables[2].bounds.width()) {
                    no_pl = edt_nopl_receipt.text.toString()
                    ReceiptAdapter.clearArticle()
                    ReceiptPresenter.listArticle(no_pl, id_store)
                    listTotal(no_pl, id_store)
                }
            }
            // Returning false lets the field still handle the touch for focus and cursor
            // placement.
            false
        }

        edt_nopl_receipt.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Only the key-down of Enter triggers, so one press runs one search. Other keys
                // return false and reach the field normally.
                if (event!!.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    no_pl = edt_nopl_receipt.text.toString()
                    ReceiptAdapter.clearArticle()
                    ReceiptPresenter.listArticle(no_pl, id_store)
                    listTotal(no_pl, id_store)

                    return true
                }
                return false
            }
        })
    }

    /**
     * The presenter's loading state drives the refresh spinner, so the swipe gesture and
     * programmatic searches show the same indicator.
     */
    override fun onLoadingArticle(loading: Boolean) {
        if (loading) swipe_list_receipt.isRefreshing = true
        else if (!loading) swipe_list_receipt.isRefreshing = false
    }

    /**
     * Hands the returned articles to the adapter. The searches clear it first, so the list shows
     * only the current packing list.
     */
    override fun onResultArticle(responseArticle: ResponseArticleList) {
        val dataArticle = responseArticle.dataArticle

        ReceiptAdapter.updateArticle(dataArticle)
    }

    /**
     * Blocks the screen with a progress dialog while the receipt is posted. Each handled branch of
     * the callback cancels the dialog before showing its message.
     */
    fun add(no_pl: String, id_store: String){
        val progress = ProgressDialog(this)

        progress.setTitle("Sedang Memproses")
        progress.setMessage("Mohon Tunggu")
        progress.show()

        val request = ReceiptRequest()
        request.id_store = id_store
        request.no_pl = no_pl

        val retro = Retro().retroClientInstance.create(ReceiptApi::class.java)

        retro.add(request).enqueue(object : Callback<ReceiptResponse>{
            override fun onResponse(call: Call<ReceiptResponse>, response: Response<ReceiptResponse>) {
                // Any exception while reading the response is printed, and the dialog closes with a
                // message.
                try {
                    if (response.body() != null) {
                        val body = response.body()
                        // Success is compared as text, so a null success field becomes "null" and
                        // is treated as a failure.
                        val status = body?.success.toString()
                        val message = body?.message.toString()

                        if (status == "true") {
                            progress.cancel()

                            Toast.makeText(this@ReceiptActivity, message, Toast.LENGTH_LONG).show()

                            ReceiptAdapter.clearArticle()

                            btn_receipt.setBackgroundResource(R.drawable.button_disable)
                            btn_receipt.isEnabled = false

                            edt_nopl_receipt.setText("")
                            btn_value_total_receipt.text = "0"
                        } else {
                            progress.cancel()

                            Toast.makeText(this@ReceiptActivity, message, Toast.LENGTH_LONG).show()
                        }
                    } else if (response.errorBody() != null) {
                        val gson = Gson()
                        // A non-2xx body is parsed as ErrorResponse. Malformed JSON throws and
                        // ends in the catch below.
                        val message = gson.fromJson(response.errorBody()!!.charStream(), ErrorResponse::class.java)

                        progress.cancel()
                        Log.e("Error PSJB", message.toString())
                        Toast.makeText(this@ReceiptActivity, message.message, Toast.LENGTH_LONG).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    progress.cancel()
                    Toast.makeText(this@ReceiptActivity, "Terjadi Kesalahan !", Toast.LENGTH_LONG).show()
                }
            }

            // A transport failure leaves the list and button unchanged, so the user can retry.
            override fun onFailure(call: Call<ReceiptResponse>, t: Throwable) {
                progress.cancel()
                Toast.makeText(this@ReceiptActivity, "Koneksi Bermasalah", Toast.LENGTH_LONG).show()

                Log.e("Error", "Penerimaan Surat Jalan Bermasalah")
            }
        })
    }

    /**
     * Fetches the article count for the packing list without a dialog. Failures are only logged,
     * and the button keeps its previous state.
     */
    fun listTotal(no_pl: String, id_store: String){
        val request = ReceiptRequest()
        request.id_store = id_store
        request.no_pl = no_pl

        val retro = Retro().retroClientInstance.create(ReceiptApi::class.java)

        retro.listTotal(request).enqueue(object : Callback<ReceiptResponse>{
            override fun onResponse(call: Call<ReceiptResponse>, response: Response<ReceiptResponse>) {
                try {
                    if (response.body() != null) {
                        val body = response.body()
                        val status = body?.success.toString()
                        val message = body?.message.toString()
                        val data = body?.data.toString()

                        if (status == "true") {
                            Log.e("Bisa", message.toString())

                            // A non-numeric or null data field ("null") throws
                            // NumberFormatException. The catch below swallows it, leaving the
                            // button and total untouched.
                            val total = data.toInt()

                            // For example, data "3" enables submitting and shows 3, while "0"
                            // shows 0 and disables it.
                            if (total > 0) {
                                btn_receipt.setBackgroundResource(R.drawable.button)
                                btn_receipt.isEnabled = true
                            } else {
                                btn_receipt.setBackgroundResource(R.drawable.button_disable)
                                btn_receipt.isEnabled = false
                            }

                            btn_value_total_receipt.text = total.toString()
                        } else {
                            Log.e("Error List Total", message.toString())
                        }
                    } else if (response.errorBody() != null) {
                        // Error bodies are parsed the same way as in add, but only logged, since
                        // this call runs in the background of a search.
                        val gson = Gson()
                        val message = gson.fromJson(response.errorBody()!!.charStream(), ErrorResponse::class.java)

                        Log.e("Error List Total", message.toString())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Network failure is logged only, so the previous total and button state remain on
            // screen.
            override fun onFailure(call: Call<ReceiptResponse>, t: Throwable) {
                Log.e("Error", "Error List Total")
            }
        })
    }
}
