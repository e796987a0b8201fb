/*
 * Runs the return (retur) cart screen of the point-of-sale app. The presenter loads the cart list
 * into the adapter, and separate Retrofit calls fetch the totals, validate a transaction number,
 * clear the cart and submit the return. A successful submit calls print, which stores the returned
 * lines in the local database and opens the receipt screen. Store, user and transaction number
 * come from SharedPreference on every onStart and are kept in file-level variables that every
 * callback reads. Each request that shows the shared ProgressDialog cancels it in its response or
 * failure branch.
 */
package com.jalleza.pos.activity.retur

import android.app.Dialog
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
import com.jalleza.pos.activity.print.PrintStruckReturActivity
import com.jalleza.pos.activity.retur.article_retur.ArticleReturActivity
import com.jalleza.pos.data.Constant
import com.jalleza.pos.data.database.DBHelper
import com.jalleza.pos.data.database.SharedPreference
import com.jalleza.pos.data.model.print.DataPrint
import com.jalleza.pos.data.model.retur.DataRetur
import com.jalleza.pos.data.model.retur.ResponseReturList
import com.jalleza.pos.rest.ErrorResponse
import com.jalleza.pos.rest.Retro
import com.jalleza.pos.rest.pos.PosResponse
import com.jalleza.pos.rest.retur.ReturApi
import com.jalleza.pos.rest.retur.ReturRequest
import com.jalleza.pos.rest.retur.ReturResponse
import com.jalleza.pos.util.Converter
import kotlinx.android.synthetic.main.activity_retur.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * File-level state, shared by every instance of the activity and kept across recreation for as
 * long as the process lives.
 */
private var dialog: Dialog? = null
var id_store = ""
var id_user = ""
/**
 * "nothing" is the marker for "no return transaction chosen yet". The buy button and clear both
 * compare against this exact string.
 */
var nomor_transaksi_retur = "nothing"
var jenis_toko = ""
/**
 * Sent unchanged as the tanggal field of the submit request; no code here ever changes it.
 */
var date_transaction = "now"

@Suppress("DEPRECATION")
class ReturActivity : AppCompatActivity(), ReturContract.View  {

    /**
     * Created in onCreate. It calls back into this view through initActivity, onLoadingRetur and
     * onResultRetur.
     */
    private lateinit var ReturPresenter: ReturPresenter
    /**
     * lateinit and only assigned in initActivity, so onResultRetur, refreshData and the refresh
     * listener fail with an uninitialized-property error if they run before it.
     */
    private lateinit var ReturAdapter: ReturAdapter
    private lateinit var sharedPreference:SharedPreference
    /**
     * One dialog instance is reused by ceking, clear, buy and print. Each of them sets the title
     * and message again before showing it.
     */
    private lateinit var progressDialog:ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_retur)
        ReturPresenter = ReturPresenter(this)
        sharedPreference = SharedPreference(this)
        progressDialog = ProgressDialog(this)
    }

    override fun onStart() {
        super.onStart()
        // getValueString can return null, as the check below shows, and a string template turns
        // null into the text "null". A missing key therefore becomes "null", not an empty string.
        id_store = "${sharedPreference.getValueString("id_store")}"
        id_user = "${sharedPreference.getValueString("id_user")}"
        jenis_toko = "${sharedPreference.getValueString("store_type")}"

        // The label is only updated when a number is stored. Otherwise the file-level value stays
        // as it was, which is "nothing" on a fresh process.
        if (sharedPreference.getValueString("nomor_transaksi_retur") != null){
            nomor_transaksi_retur = "${sharedPreference.getValueString("nomor_transaksi_retur")}"
            edt_nomor_transaksi_retur.setText("Nomor Transaksi : ${nomor_transaksi_retur}")
        }

        // The totals and the cart list are fetched on every start, so they reload after returning
        // from ArticleReturActivity.
        totalCart(id_store, id_user)
        ReturPresenter.listRetur(id_store, id_user)
    }

    override fun onBackPressed() {
        finish()
    }

    /** Inisialisasi Activity */
    override fun initActivity() {
        // When a cart row is tapped, its fields are copied into the global Constant holders and
        // the screen closes. Each !! throws a NullPointerException if that field of the row is
        // null.
        ReturAdapter = ReturAdapter(this, ArrayList(), { dataRetur: DataRetur, position: Int, type:String ->
            Constant.NOMOR_BARU = dataRetur.nomor_baru!!
            Constant.UKURAN = dataRetur.ukuran!!
            Constant.WARNA = dataRetur.warna!!
            Constant.JUMLAH = dataRetur.jumlah!!
            Constant.HARGA = dataRetur.harga_barang!!

            finish()
        })


        with(rv_list_retur) {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = ReturAdapter
        }


        /**
         * Mekanisme 'Pull to Refresh'
         * data yang ada di recyclerView di hapus
         * kemudian request data Retur kembali ke server
         */
        swipe_list_retur.setOnRefreshListener {
            // The adapter is emptied first so that the fresh list from listRetur replaces the rows
            // rather than being appended after them.
            ReturAdapter.clearRetur()
            ReturPresenter.listRetur(id_store, id_user)
            totalCart(id_store, id_user)
        }


        btn_back_retur.setOnClickListener{
            finish()
        }


        fab_clear_retur.setOnClickListener{
            clear(id_store, id_user)
        }


        btn_buy_retur.setOnClickListener{
            // Dots are stripped before parsing, so a label of "1.250" parses as 1250. Any other
            // non-digit character makes parseInt throw.
            val grand_total = Integer.parseInt(tv_sub_total_retur.text.toString().replace(".", ""))

            // buy is reached only when the parsed subtotal is zero or less and a transaction
            // number other than "nothing" is set. Any positive subtotal shows the same toast as an
            // unset number.
            if (grand_total <= 0){

                if (nomor_transaksi_retur == "nothing"){
                    val toast = Toast.makeText(this, "List Keranjang Retur Kosong !", Toast.LENGTH_LONG)
                        toast.show()
                }else{
                    buy(id_store, id_user, nomor_transaksi_retur)
                }

            } else{
                val toast = Toast.makeText(this, "List Keranjang Retur Kosong !", Toast.LENGTH_LONG)
                    toast.show()
            }

        }


        edt_search_retur.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Only the key-down half of Enter is handled and consumed. Every other key or
                // action returns false, so normal typing still reaches the field.
                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_ENTER -> {
                            // With no stored number, any typed number is sent for validation. Once
                            // a number is stored, only that same number is accepted, so one cart
                            // holds items from a single transaction.
                            if (sharedPreference.getValueString("nomor_transaksi_retur") == null){
                                ceking(edt_search_retur.text.toString())
                            } else {
                                if(edt_search_retur.text.toString() == nomor_transaksi_retur)
                                    ceking(edt_search_retur.text.toString())
                                else{
                                    hideSoftKeyboard()
                                    val toast = Toast.makeText(this@ReturActivity, "Nomor Transaksi Harus Sesuai !", Toast.LENGTH_LONG)
                                        toast.show()
                                }
                            }

                            return true
                        }
                        else -> {
                            return false
                        }
                    }


                } else  {
                    return false
                }
            }
        })

    }

    /** Loading Retur state */
    override fun onLoadingRetur(loading: Boolean) {
        // The else-if covers exactly the false case, so the spinner always mirrors the presenter's
        // loading flag.
        if (loading) {
            swipe_list_retur.isRefreshing = true
        } else if (!loading) {
            swipe_list_retur.isRefreshing = false
        }
    }

    /** Result Retur */
    override fun onResultRetur(responseReturList: ResponseReturList) {
        val dataRetur = responseReturList.dataRetur
        // The presenter's list is handed to the adapter as it is. Clearing beforehand is left to
        // the callers that need a full reload.
        ReturAdapter.updateRetur(dataRetur)
    }



    /** Total Keranjang */
    fun totalCart(id_store:String,id_user:String) {
        val request = ReturRequest()
        request.id_store = id_store
        request.id_user = id_user

        val total = Retro().getRetroClientInstance().create(ReturApi::class.java)
        total.returTotalTemp(request).enqueue(object : Callback<ReturResponse> {
            override fun onResponse(call: Call<ReturResponse>, response: Response<ReturResponse>) {
                try {
                    if (response.body() != null) {
                        val sub_total = Converter.rupiah("${response.body()?.data?.sub_total}".toDouble())
                        // The discount is wrapped in parentheses to mark it as a deduction, for
                        // example "(5.000)".
                        val total_diskon = "("+Converter.rupiah("${response.body()?.data?.diskon_total}".toDouble())+")"
                        val grand_total = Converter.rupiah("${response.body()?.data?.grand_total}".toDouble())
                        val total_item = "${response.body()?.data?.qty}"+" Item(s)"

                        tv_sub_total_retur.text = sub_total
                        tv_diskon_total_retur.text = total_diskon
                        tv_grand_total_retur.text = grand_total
                        tv_total_item_retur.text = total_item

                    } else if (response.errorBody() != null) {
                        // The error body is parsed into ErrorResponse and only logged; the user
                        // sees no message when the totals fail.
                        val error: ErrorResponse = Gson().fromJson(response.errorBody()!!.charStream(), ErrorResponse::class.java)
                        Log.e("Total Retur", error.toString())
                    }

                }catch (e:Exception){
                    e.printStackTrace()
                }

            }


            override fun onFailure(call: Call<ReturResponse>, t: Throwable) {
                Log.e("Total Retur", "Total Retur Bermasalah")
            }
        })
    }


    /** refresh data */
    fun refreshData(id_store:String, id_user:String) {
        ReturAdapter.clearRetur()
        ReturPresenter.listRetur(id_store, id_user)
        totalCart(id_store,id_user)
    }



    /** Pengecekan nomor transaksi retur */
    fun ceking(nomor_transaksi_retur:String){
        progressDialog.setTitle("Sedang Memproses")
        progressDialog.setMessage("Mohon Tunggu")
        progressDialog.show()

        val request = ReturRequest()
        request.nomor_transaksi = nomor_transaksi_retur

        val cekRetur = Retro().getRetroClientInstance().create(ReturApi::class.java)
        cekRetur.returCek(request).enqueue(object : Callback<ReturResponse>{
            override fun onResponse(call: Call<ReturResponse>, response: Response<ReturResponse>) {
                try{
                    response.body()?.let {
                        val cek = response.body()
                        // success is compared through its string form, so only a value that prints
                        // as "true" counts. A false or null value takes the invalid-number branch.
                        if ("${cek?.success}" == "true"){
                            progressDialog.cancel()
                            var bundle = Bundle()
                            // The number forwarded to ArticleReturActivity is read again from the
                            // search field, not taken from the parameter. The two match for the
                            // Enter-key caller.
                            bundle.putString("nomor_transaksi_retur", edt_search_retur.text.toString())

                            var intent = Intent(this@ReturActivity, ArticleReturActivity::class.java)
                            intent.putExtras(bundle)
                            startActivity(intent)
                            // finish removes this screen, so returning from ArticleReturActivity
                            // creates a new ReturActivity whose onStart reloads the cart.
                            finish()

                        } else {
                            progressDialog.cancel()
                            hideSoftKeyboard()
                            val toast = Toast.makeText(this@ReturActivity, "Nomor Transaksi Retur Tidak Valid !", Toast.LENGTH_LONG)
                                toast.show()
                        }

                    }?: response.errorBody()?.let {
                        val error: ErrorResponse = Gson().fromJson(response.errorBody()!!.charStream(), ErrorResponse::class.java)
                        progressDialog.cancel()
                        hideSoftKeyboard()
                        val toast = Toast.makeText(this@ReturActivity, "Nomor Transaksi Retur Tidak Valid !", Toast.LENGTH_LONG)
                            toast.show()
                        Log.e("Total Retur", error.toString())
                    }
                } catch(e:Exception){
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ReturResponse>, t: Throwable) {
                progressDialog.cancel()
                hideSoftKeyboard()
                val toast = Toast.makeText(this@ReturActivity, "Koneksi Bermasalah !", Toast.LENGTH_LONG)
                    toast.show()
            }
        })


    }


    /** hide soft keyboard */
    fun hideSoftKeyboard() {
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(currentFocus?.windowToken,0)
    }



    /** clear */
    fun clear(id_store:String, id_user:String) {
        progressDialog.setTitle("Sedang Memproses")
        progressDialog.setMessage("Mohon Tunggu")
        progressDialog.show()

        val request = ReturRequest()
        request.id_store = id_store
        request.id_user = id_user

        val add = Retro().getRetroClientInstance().create(ReturApi::class.java)
            add.clear(request).enqueue(object: Callback<ReturResponse>{
                override fun onResponse(call: Call<ReturResponse>, response: Response<ReturResponse>) {
                    try {
                        response.body()?.let {
                            progressDialog.cancel()
                            val cek = response.body()
                            // Only a body whose success prints as "true" resets anything. Any
                            // other body just closes the dialog and leaves the cart and
                            // preferences as they were.
                            if ("${cek?.success}" == "true"){
                                edt_nomor_transaksi_retur.setText("")
                                // Resetting to the marker value re-enables free entry of a new
                                // transaction number, as the Enter handler and the buy button
                                // check for it.
                                nomor_transaksi_retur = "nothing"
                                refreshData(id_store, id_user)
                                sharedPreference.removeValue("id_store_retur")
                                sharedPreference.removeValue("id_user_retur")
                                sharedPreference.removeValue("artikel_retur")
                                sharedPreference.removeValue("warna_retur")
                                sharedPreference.removeValue("ukuran_retur")
                                sharedPreference.removeValue("id_nota_retur")
                                // Removing this key makes the next onStart skip restoring the
                                // number, and the Enter handler accepts any number again.
                                sharedPreference.removeValue("nomor_transaksi_retur")
                                sharedPreference.removeValue("qrcode_retur")
                            }
                        }?: response.errorBody()?.let {
                            progressDialog.cancel()
                            val toast = Toast.makeText(this@ReturActivity, "Terjadi Kesalahan !", Toast.LENGTH_LONG)
                                toast.show()
                        }
                    } catch(e:Exception){
                        e.printStackTrace()
                    }

                }

                override fun onFailure(call: Call<ReturResponse>, t: Throwable) {
                    progressDialog.cancel()
                    val toast = Toast.makeText(this@ReturActivity, "Jaringan Dalam Masalah !", Toast.LENGTH_LONG)
                        toast.show()
                    Log.e("Error Pembelian", "Add Retur Bermasalah")
                }
            })
    }



    /** Beli */
    fun buy(id_store:String, id_user:String, nomor_transaksi_retur:String) {
        progressDialog.setTitle("Sedang Memproses")
        progressDialog.setMessage("Mohon Tunggu")
        progressDialog.show()

        val request = ReturRequest()
        request.id_store = id_store
        request.id_user = id_user
        request.tanggal = date_transaction
        // The parameter shadows the file-level variable; callers pass the file-level value.
        request.nomor_transaksi_retur = nomor_transaksi_retur

        val add = Retro().getRetroClientInstance().create(ReturApi::class.java)
            add.addRetur(request).enqueue(object: Callback<ReturResponse>{
                override fun onResponse(call: Call<ReturResponse>, response: Response<ReturResponse>) {
                    try {
                        response.body()?.let {
                            val buy = response.body()
                            // If the body has no data, the template yields the text "null", and
                            // that text is sent on to print.
                            val nomor_transaksi = "${buy?.data?.nomor_transaksi}"

                            // This call resolves to the print method of this activity, because
                            // members of the enclosing class take precedence over Kotlin's
                            // top-level print. It chains submission to receipt retrieval.
                            print(nomor_transaksi)

                        }?: response.errorBody()?.let {
                            progressDialog.cancel()
                            val toast = Toast.makeText(this@ReturActivity, "Terjadi Kesalahan !", Toast.LENGTH_LONG)
                                toast.show()
                        }
                    } catch(e:Exception){
                        e.printStackTrace()
                    }

                }

                override fun onFailure(call: Call<ReturResponse>, t: Throwable) {
                    progressDialog.cancel()
                    val toast = Toast.makeText(this@ReturActivity, "Jaringan Bermasalah !", Toast.LENGTH_LONG)
                        toast.show()
                    Log.e("Error Pembelian", "Add Retur Bermasalah")
                }
            })
    }



    /** Print */
    fun print(nomor_transaksi:String) {
        val request = ReturRequest()
        request.nomor_transaksi = nomor_transaksi

        val print = Retro().getRetroClientInstance().create(ReturApi::class.java)
        print.print(request).enqueue(object : Callback<ReturResponse>{
            override fun onResponse(call: Call<ReturResponse>, response: Response<ReturResponse>) {
                try {
                    response.body()?.let {
                        // If items is null, total_data!! further down throws. The catch below
                        // swallows the exception and the dialog stays open.
                        val total_data: Int? = response?.body()?.items?.size

                        val data: List<DataPrint>? = response?.body()?.items

                        val db = DBHelper(this@ReturActivity, null)
                            // The table is wiped before the loop, so it holds only this receipt's
                            // lines, one addPrint row per item in server order.
                            db.clearDB()
                        for (i in 0 until total_data!!) {
                            // Each field passes through a string template, so a null field is
                            // stored as the text "null".
                            val nomor_baru = "${data?.get(i)?.nomor_baru}"
                            val ukuran = "${data?.get(i)?.ukuran}"
                            val jumlah = "${data?.get(i)?.jumlah}"
                            val harga = "${data?.get(i)?.harga_barang}"
                            val grand_total = "${data?.get(i)?.sub_total}"
                            val warna = "${data?.get(i)?.warna}"
                            val total_diskon = "${data?.get(i)?.total_diskon}"

                            db.addPrint(nomor_baru,ukuran,jumlah,harga,grand_total,warna, total_diskon)
                        }

                        // Header fields are read with safe calls, so a missing header puts null
                        // values into the bundle instead of throwing.
                        val header: PosResponse.Header? = response?.body()?.header
                        val id_store = header?.id_store_header_print
                        val id_user = header?.id_user_header_print
                        val nomor_transaksi = header?.nomor_transaksi_header_print
                        val informasi_toko = header?.informasi_toko_header_print
                        val tanggal_transaksi = header?.tanggal_transaksi_header_print
                        val kasir = header?.kasir_header_print
                        val sub_total = header?.sub_total_header_print
                        val diskon = header?.total_diskon_header_print
                        val total = header?.total_header_print
                        val total_item = header?.total_item_header_print

                        val bundle = Bundle()
                            bundle.putString("id_store", id_store)
                            bundle.putString("id_user", id_user)
                            bundle.putString("nomor_transaksi", nomor_transaksi)
                            // print has no parameter of this name, so this puts the file-level
                            // transaction number into the bundle, next to the new transaction
                            // number from the header.
                            bundle.putString("nomor_transaksi_retur", nomor_transaksi_retur)
                            bundle.putString("informasi_toko", informasi_toko)
                            bundle.putString("tanggal_transaksi", tanggal_transaksi)
                            bundle.putString("kasir", kasir)
                            bundle.putString("sub_total", sub_total)
                            bundle.putString("total_diskon", diskon)
                            bundle.putString("total", total)
                            bundle.putString("total_item", total_item)

                        progressDialog.cancel()
                        val toPrint = Intent(this@ReturActivity, PrintStruckReturActivity::class.java)
                        toPrint.putExtras(bundle)
                        startActivity(toPrint)
                        // Both this screen and the cart are left behind, so the receipt screen is
                        // not stacked on top of the cart.
                        finish()
                    }?: response.errorBody()?.let {
                        val error: ErrorResponse = Gson().fromJson(response.errorBody()!!.charStream(), ErrorResponse::class.java)
                        progressDialog.cancel()
                        // Here the server's own error message is shown, unlike the fixed texts
                        // used by the other calls.
                        val toast = Toast.makeText(this@ReturActivity, error.message, Toast.LENGTH_LONG)
                            toast.show()
                    }
                } catch(e:Exception){
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ReturResponse>, t: Throwable) {
                progressDialog.cancel()
                val toast = Toast.makeText(this@ReturActivity, "Jaringan Bermasalah !", Toast.LENGTH_LONG)
                    toast.show()
            }

        })
    }
}
