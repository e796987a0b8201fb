/*
 * Receives a transfer identified by the number typed into edt_nopl, for the store id read from
 * SharedPreference. Entering a number (from the launching intent, a swipe refresh, a tap on the
 * field's right drawable or the Enter key) loads the article list through TransferReceiptPresenter
 * and the count through listTotal, in parallel. A positive count enables btn_receipt, which posts
 * the receipt through add and on success resets the screen. The adapter is lateinit and created
 * only in initActivity, so it must run before any article result or reload reaches it. The
 * top-level id_store and no_pl are shared by every instance.
 */
package com.jalleza.pos.activity.transfer.receipt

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
import com.jalleza.pos.activity.transfer.receipt.list.TransferListReceiptActivity
import com.jalleza.pos.data.Constant
import com.jalleza.pos.data.database.SharedPreference
import com.jalleza.pos.data.model.article.ResponseArticleList
import com.jalleza.pos.rest.ErrorResponse
import com.jalleza.pos.rest.Retro
import com.jalleza.pos.rest.transfer.receipt.TransferReceiptApi
import com.jalleza.pos.rest.transfer.receipt.TransferReceiptRequest
import com.jalleza.pos.rest.transfer.receipt.TransferReceiptResponse
import kotlinx.android.synthetic.main.activity_transfer_receipt.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Top-level and internal, so every TransferReceiptActivity instance and other code in the module
 * read and write this same value; add and listTotal take same-named parameters that shadow it.
 */
internal var id_store: String = ""
internal var no_pl: String = ""

class TransferReceiptActivity : AppCompatActivity(), TransferReceiptContract.View {

    private lateinit var TransferReceiptPresenter: TransferReceiptPresenter
    private lateinit var sharedPreference: SharedPreference
    internal lateinit var TransferReceiptAdapter: TransferReceiptAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_receipt)
        TransferReceiptPresenter = TransferReceiptPresenter(this)
        sharedPreference = SharedPreference(this)
        // If the stored value comes back null, toString turns it into the text "null", and that
        // text is sent as the store id.
        id_store = sharedPreference.getValueString("id_store").toString()

        // The button stays disabled until listTotal reports a total above zero.
        btn_receipt.setBackgroundResource(R.drawable.button_disable)
        btn_receipt.isEnabled = false

        if (intent.extras != null) {
            val bundle = intent.extras
            edt_nopl.setText(bundle?.getString("no_pl"))

            no_pl = bundle?.getString("no_pl").toString()

            // The list and the total are requested separately and their callbacks arrive in any
            // order, so the rows and the count can briefly disagree.
            TransferReceiptPresenter.listArticle(no_pl, id_store)
            listTotal(no_pl, id_store)
        }
    }

    override fun onStart() {
        super.onStart()

        // Refreshed on every start as well as in onCreate, whose loads need it before this runs.
        id_store = sharedPreference.getValueString("id_store").toString()
    }

    override fun onBackPressed() {
        finish()
    }

    override fun initActivity() {
        // The adapter starts with no rows; the click handler ignores position and type.
        TransferReceiptAdapter =
            TransferReceiptAdapter(
                this,
                arrayListOf()
            ) { dataArticle, position, type ->
                Constant.QRCODE = dataArticle.qrcode!!
                // Each !! throws if that field is null, so finish is reached only when all seven
                // Constant values have been set.
                Constant.NOMOR_BARU = dataArticle.nomor_baru!!
                Constant.SGROUP = dataArticle.sGroup!!
                Constant.WARNA = dataArticle.warna!!
                Constant.UKURAN = dataArticle.ukuran!!
                Constant.GAMBAR_NAMA = dataArticle.gambar_nama!!
                Constant.JUMLAH = dataArticle.jumlah!!
                finish()
            }

        rv_list.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = TransferReceiptAdapter
        }

        // The swipe, the drawable tap and the Enter key all run the same four steps: re-read the
        // field, clear the rows, reload the list, reload the total.
        swipe_list.setOnRefreshListener {
            no_pl = edt_nopl.text.toString()
            TransferReceiptAdapter.clearArticle()
            TransferReceiptPresenter.listArticle(no_pl, id_store)
            listTotal(no_pl, id_store)
        }

        btn_back.setOnClickListener {
            finish()
        }

        btn_receipt.setOnClickListener {
            no_pl = edt_nopl.text.toString()
            // The request uses whatever the field holds now, not the number the list was loaded
            // with, so an edit after loading is what gets received.
            add(no_pl, id_store)
        }

        val fab: View = findViewById(R.id.fab)
        fab.setOnClickListener {
            // This activity finishes after starting the list screen, so Back from there does not
            // return here.
            val intent = Intent(this, TransferListReceiptActivity::class.java)
            startActivity(intent)
            finish()
        }

        // Tapping the right-hand drawable of the field reloads the list
        edt_nopl.setOnTouchListener { v, event ->
            val DRAWABLE_RIGHT = 2
            if (event.action == MotionEvent.ACTION_UP) {
                // Index 2 of compoundDrawables is the right-hand drawable. For example, with right
                // at 700 and a drawable 60 wide, an x of 640 or more counts as a tap on the icon.
                if (event.rawX >= (edt_nopl.right - edt_nopl.compoundDrawables[DRAWABLE_RIGHT].bounds.width())) {
                    no_pl = edt_nopl.text.toString()
                    TransferReceiptAdapter.clearArticle()
                    TransferReceiptPresenter.listArticle(no_pl, id_store)
                    listTotal(no_pl, id_store)
                }
            }
            // Returning false lets the field still handle the touch itself, for cursor placement
            // and focus.
            return@setOnTouchListener false
        }

        edt_nopl.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                no_pl = edt_nopl.text.toString()
                TransferReceiptAdapter.clearArticle()
                TransferReceiptPresenter.listArticle(no_pl, id_store)
                listTotal(no_pl, id_store)
                return@OnKeyListener true
            }
            false
        })
    }

    override fun onLoadingArticle(loading: Boolean) {
        when {
            loading -> swipe_list.isRefreshing = true
            // The two branches cover every Boolean value, so this is an if/else; only this branch
            // uses a safe call on swipe_list.
            !loading -> swipe_list?.isRefreshing = false
        }
    }

    override fun onResultArticle(responseArticle: ResponseArticleList) {
        val dataArticle = responseArticle.dataArticle
        // The list is taken from dataArticle of the response and passed to the adapter as is.
        TransferReceiptAdapter.updateArticle(dataArticle)
    }

    fun add(no_pl: String, id_store: String) {
        // The dialog is shown before the request is queued, and each branch below that shows a
        // toast cancels it first.
        val pDialog = ProgressDialog(this)
        pDialog.setTitle("Sedang Memproses")
        pDialog.setMessage("Mohon Tunggu")
        pDialog.show()

        val apiInterface = Retro().getRetroClientInstance().create(TransferReceiptApi::class.java)

        val parObj = TransferReceiptRequest()
        parObj.id_store = id_store
        parObj.no_pl = no_pl

        apiInterface.add(parObj).enqueue(object : Callback<TransferReceiptResponse> {
            override fun onResponse(
                call: Call<TransferReceiptResponse>,
                response: Response<TransferReceiptResponse>
            ) {
                try {
                    if (response.body() != null) {
                        val body = response.body()
                        // success is turned into text and compared with "true"; a missing body
                        // field becomes "null" and takes the failure branch, which shows the
                        // server's message.
                        val status = body?.success.toString()
                        val message = body?.message.toString()
                        if (status == "true") {
                            pDialog.cancel()
                            val toast = Toast.makeText(
                                this@TransferReceiptActivity,
                                message,
                                Toast.LENGTH_LONG
                            )
                            toast.show()

                            // A successful receipt returns the screen to its starting state: no
                            // rows, disabled button, empty number and a count of 0.
                            TransferReceiptAdapter.clearArticle()
                            btn_receipt.setBackgroundResource(R.drawable.button_disable)
                            btn_receipt.isEnabled = false

                            edt_nopl.setText("")
                            btn_value.setText("0")
                        } else {
                            pDialog.cancel()
                            val toast = Toast.makeText(
                                this@TransferReceiptActivity,
                                message,
                                Toast.LENGTH_LONG
                            )
                            toast.show()
                        }
                    } else {
                        if (response.errorBody() != null) {
                            val gson = Gson()
                            // The error body is read as JSON into ErrorResponse; if parsing
                            // throws, the catch below cancels the dialog and shows the generic
                            // toast instead.
                            val message: ErrorResponse = gson.fromJson(
                                response.errorBody()!!.charStream(),
                                ErrorResponse::class.java
                            )
                            pDialog.cancel()
                            Log.e("Error PSJB", message.toString())
                            val toast = Toast.makeText(
                                this@TransferReceiptActivity,
                                message.message,
                                Toast.LENGTH_LONG
                            )
                            toast.show()
                        }
                    }

                } catch (e: Exception) {
                    // Any exception inside the response handling, including the parsing of an
                    // error body, ends here.
                    e.printStackTrace()
                    pDialog.cancel()
                    val toast = Toast.makeText(
                        this@TransferReceiptActivity,
                        "Terjadi Kesalahan !",
                        Toast.LENGTH_LONG
                    )
                    toast.show()
                }
            }

            // Reached when no HTTP response arrives at all, for example on a network error.
            override fun onFailure(call: Call<TransferReceiptResponse>, t: Throwable) {
                pDialog.cancel()
                val toast = Toast.makeText(
                    this@TransferReceiptActivity,
                    "Koneksi Bermasalah",
                    Toast.LENGTH_LONG
                )
                toast.show()
                Log.e("Error", "Penerimaan Surat Jalan Bermasalah")
            }
        })
    }

    //List Total
    fun listTotal(no_pl: String, id_store: String) {
        // Unlike add, this call shows no dialog and reports problems only to the log, so the
        // button keeps its previous state on any failure.
        val apiInterface = Retro().getRetroClientInstance().create(TransferReceiptApi::class.java)

        val parObj = TransferReceiptRequest()
        parObj.id_store = id_store
        parObj.no_pl = no_pl

        apiInterface.listTotal(parObj).enqueue(object : Callback<TransferReceiptResponse> {
            override fun onResponse(
                call: Call<TransferReceiptResponse>,
                response: Response<TransferReceiptResponse>
            ) {
                try {
                    if (response.body() != null) {
                        val body = response.body()
                        val status = body?.success.toString()
                        val message = body?.message.toString()
                        // A missing data value becomes the text "null"; the toInt below then
                        // throws NumberFormatException, the catch takes it, and the button is left
                        // unchanged.
                        val data = body?.data.toString()
                        if (status == "true") {
                            Log.e("Bisa", message.toString())

                            // For example, data 5 gives "5", then 5: the button is enabled and
                            // shows 5. A total of 0 disables the button again.
                            val total = data.toInt()
                            if (total > 0) {
                                btn_receipt.setBackgroundResource(R.drawable.button)
                                btn_receipt.isEnabled = true
                            } else {
                                btn_receipt.setBackgroundResource(R.drawable.button_disable)
                                btn_receipt.isEnabled = false
                            }
                            // btn_value shows the same total that decided whether the button is
                            // enabled.
                            btn_value.setText(total.toString())
                        } else {
                            Log.e("Error List Total", message.toString())
                        }
                    } else {
                        if (response.errorBody() != null) {
                            val gson = Gson()
                            val message: ErrorResponse = gson.fromJson(
                                response.errorBody()!!.charStream(),
                                ErrorResponse::class.java
                            )
                            Log.e("Error List Total", message.toString())
                        }
                    }

                } catch (e: Exception) {
                    // Only printed; the screen shows nothing when the total cannot be read.
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<TransferReceiptResponse>, t: Throwable) {
                // The cause in t is not logged, only this fixed text.
                Log.e("Error", "Error List Total")
            }
        })
    }
}
