/*
 * Runs the point-of-sale cart screen: it lists cart rows, shows the cart totals and takes a
 * payment through to receipt printing. Creating PosPresenter in onCreate calls back into
 * initActivity, which builds the adapter and listeners, and onStart then reloads the totals and
 * the list from the store and user ids kept in SharedPreference. Payment goes from
 * showCustomDialog to buy to print, each a Retrofit call whose reply starts the next step, and the
 * last one fills DBHelper and opens PrintStruckActivity. The file-level variables hold the dialog,
 * date listener, ids and payment fields these steps share, so each must be set before a later step
 * reads it.
 */
package com.jalleza.pos.activity.pos

import android.Manifest
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.jalleza.pos.R
import com.jalleza.pos.activity.pos.search.SearchPosActivity
import com.jalleza.pos.activity.print.PrintStruckActivity
import com.jalleza.pos.activity.qrcode.QRPosActivity
import com.jalleza.pos.data.Constant
import com.jalleza.pos.data.database.DBHelper
import com.jalleza.pos.data.database.SharedPreference
import com.jalleza.pos.data.model.pos.DataPos
import com.jalleza.pos.data.model.pos.ResponsePosList
import com.jalleza.pos.rest.ErrorResponse
import com.jalleza.pos.rest.Retro
import com.jalleza.pos.rest.pos.PosApi
import com.jalleza.pos.rest.pos.PosRequest
import com.jalleza.pos.rest.pos.PosResponse
import com.jalleza.pos.util.Converter

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * File-level rather than class members, so updateLabel and the confirm listener reach the same
 * dialog; reading it before showCustomDialog has run throws UninitializedPropertyAccessException.
 */
lateinit var dialog: Dialog
/**
 * Assigned in onCreate and handed to each DatePickerDialog opened from the payment dialog.
 */
lateinit var date: DatePickerDialog.OnDateSetListener
/**
 * Filled from SharedPreference in onStart and reused by the refresh listener and the payment
 * confirm; it stays empty until onStart runs.
 */
var id_store = ""
var id_user = ""
var jenis_toko = ""
/**
 * Set from the dialog fields when payment is confirmed, then passed to buy as arguments.
 */
var nomor_approval = ""
var nomor_kartu = ""
var via_pembayaran = ""
/**
 * Sent as the request's tanggal in buy; updateLabel writes it, and each confirm overwrites it with
 * today's date in yyyy-MM-dd.
 */
var date_transaction = ""

class PosActivity : AppCompatActivity(), PosContract.View {

    private lateinit var sharedPreference: SharedPreference
    private lateinit var PosPresenter: PosPresenter
    /**
     * PosAdapter is assigned inside initActivity, which the PosPresenter constructor calls, so it
     * exists before onStart uses the presenter.
     */
    private lateinit var PosAdapter: PosAdapter
    private lateinit var progressDialog : ProgressDialog
    /**
     * Holds the date chosen in the picker; it starts at the current time and seeds each new
     * picker.
     */
    val myCalendar = Calendar.getInstance()

    companion object {
        // Request codes passed to requestPermissions so a permission result can be matched to its
        // request.
        private const val CAMERA_PERMISSION_CODE = 100
        private const val STORAGE_PERMISSION_CODE = 101
        private const val BLUETOOTH_PERMISSION_CODE = 103
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pos)
        // Order matters: the PosPresenter constructor calls initActivity, which looks up views, so
        // setContentView must run first.
        PosPresenter = PosPresenter(this)
        sharedPreference = SharedPreference(this)
        progressDialog = ProgressDialog(this)
        // Asks for the Bluetooth permission only if it is currently denied.
        checkPermission(Manifest.permission.BLUETOOTH, BLUETOOTH_PERMISSION_CODE)

        // The picker reports a zero-based month, which matches Calendar.MONTH, so it is stored
        // unchanged.
        date = DatePickerDialog.OnDateSetListener { _, year, month, day ->
            myCalendar.set(Calendar.YEAR, year)
            myCalendar.set(Calendar.MONTH, month)
            myCalendar.set(Calendar.DAY_OF_MONTH, day)

            updateLabel()
        }
    }

        /**
         * Runs each time the screen becomes visible, so coming back to it reloads the totals and
         * rows with the latest stored ids.
         */
        override fun onStart() {
        super.onStart()

        // If getValueString returns null, toString yields the text "null", which is then sent as
        // the id.
        id_store = sharedPreference.getValueString("id_store").toString()
        id_user = sharedPreference.getValueString("id_user").toString()
        jenis_toko = sharedPreference.getValueString("store_type").toString()

        totalCart(id_store, id_user)
        PosPresenter.listPos(id_store, id_user)
    }

    /**
     * Closes the screen with finish instead of the default back handling.
     */
    override fun onBackPressed() {

        finish()
    }

    /**
     * Builds the payment dialog anew on each call; it is not cancelable, so back presses and
     * outside taps do not close it, only bt_close does.
     */
    private fun showCustomDialog() {

        dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_payment)
        dialog.setCancelable(false)
        // Copies the current window attributes, then widens the dialog to the full screen width
        // while the height follows its content.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.window!!.attributes = lp

        // The date field is hidden, so the transaction date comes from the confirm handler rather
        // than the picker.
        dialog.findViewById<EditText>(R.id.date_pos_dialog).visibility = View.GONE

        // Fills the spinner from the payment string array and preselects its first entry.
        val spn_payment = dialog.findViewById<AppCompatSpinner>(R.id.spn_payment_type)
        val payment_types = resources.getStringArray(R.array.payment)
        val array = ArrayAdapter(this, R.layout.simple_spinner, payment_types)
        array.setDropDownViewResource(R.layout.simple_spinner_dropdown)
        spn_payment.adapter = array
        spn_payment.setSelection(0)

        // Copies the totals already shown on the screen, so the dialog shows whatever the last
        // totalCart reply set.
        dialog.findViewById<TextView>(R.id.tv_sub_total_pos_dialog).text = findViewById<TextView>(R.id.tv_sub_total_pos).text.toString()
        dialog.findViewById<TextView>(R.id.tv_diskon_total_pos_dialog).text = findViewById<TextView>(R.id.tv_diskon_total_pos).text.toString()
        dialog.findViewById<TextView>(R.id.tv_grand_total_pos_dialog).text = findViewById<TextView>(R.id.tv_grand_total_pos).text.toString()
        dialog.findViewById<TextView>(R.id.tv_total_item_pos_dialog).text = findViewById<TextView>(R.id.tv_total_item_pos).text.toString()

        dialog.findViewById<ImageButton>(R.id.bt_close).setOnClickListener {
            dialog.dismiss()
        }

        // Opens a picker at myCalendar's date; the date listener writes the choice back through
        // updateLabel.
        dialog.findViewById<EditText>(R.id.date_pos_dialog).setOnClickListener {
            DatePickerDialog(this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show()
        }

        dialog.findViewById<Button>(R.id.btn_buy_confirmation_pos_dialog).setOnClickListener {

            // Checks again that the subtotal label is not exactly "0"; any other text, including a
            // formatted amount, passes.
            if(findViewById<TextView>(R.id.tv_sub_total_pos).text.toString() != "0"){

                nomor_approval = dialog.findViewById<EditText>(R.id.et_no_approval_pos_dialog).text.toString()
                nomor_kartu = dialog.findViewById<EditText>(R.id.et_no_kartu_pos_dialog).text.toString()
                via_pembayaran = dialog.findViewById<Spinner>(R.id.spn_payment_type).selectedItem.toString()

                // Stamps today's date in yyyy-MM-dd at the moment of confirming, replacing any
                // earlier value of date_transaction.
                date_transaction = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

                // Payment type and approval number are required, while the card number may be
                // empty. Example: an approval left blank shows the toast and sends no request.
                if(via_pembayaran == "" || via_pembayaran == null || nomor_approval == "" || nomor_approval == null){
                    val toast = Toast.makeText(this, "Nomor approval kosong !", Toast.LENGTH_LONG)
                    toast.show()
                } else {
                    // Uses the file-level ids that onStart filled.
                    buy(id_store, id_user, nomor_approval, nomor_kartu, via_pembayaran)
                }

            } else {
                val toast = Toast.makeText(this, "List Keranjang Kosong !", Toast.LENGTH_LONG)
                toast.show()
            }

        }

        dialog.show()
    }

    /**
     * Called from PosPresenter's constructor during onCreate, so it runs once per activity
     * instance, before onStart.
     */
    override fun initActivity() {
        // When invoked, the lambda copies the row's fields into Constant and closes the screen;
        // each !! throws if that field is null.
        PosAdapter = PosAdapter(this, ArrayList< DataPos >()) { item, position, type ->
            Constant.NOMOR_BARU = item.nomor_baru!!
            Constant.UKURAN = item.ukuran!!
            Constant.WARNA = item.warna!!
            Constant.JUMLAH = item.jumlah!!
            Constant.HARGA = item.harga_barang!!
            finish()
        }

        findViewById<RecyclerView>(R.id.rv_list_pos).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = PosAdapter
        }

        // Empties the list at once so stale rows disappear, then reloads both the rows and the
        // totals.
        findViewById<SwipeRefreshLayout>(R.id.swipe_list_pos).setOnRefreshListener {
            PosAdapter.clearPos()
            PosPresenter.listPos(id_store, id_user)
            totalCart(id_store, id_user)
        }

        findViewById<ImageView>(R.id.btn_back_pos).setOnClickListener {
            finish()
        }

        // Opens the QR scan screen and finishes this one.
        findViewById<FloatingActionButton>(R.id.fab_pos).setOnClickListener {
            val intent = Intent(this, QRPosActivity::class.java)
            startActivity(intent)
            finish()
        }

        findViewById<ImageButton>(R.id.btn_buy_pos).setOnClickListener {

            // Opens the payment dialog only when the subtotal label is not exactly "0".
            if(findViewById<TextView>(R.id.tv_sub_total_pos).text.toString() != "0"){
                showCustomDialog()
            } else {
                val toast = Toast.makeText(this, "List Keranjang Kosong !", Toast.LENGTH_LONG)
                toast.show()
            }
        }

        val codeScanner = findViewById<EditText>(R.id.edt_search_pos)
        // Handles only the key-down of Enter: it passes the field's text as "qrcode_scan" to
        // SearchPosActivity and finishes. Returning true consumes the event, and every other key
        // returns false and is handled normally.
        codeScanner.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN &&
                keyCode == KeyEvent.KEYCODE_ENTER
            ) {
                val bundle = Bundle()
                bundle.putString("qrcode_scan", findViewById<EditText>(R.id.edt_search_pos).text.toString())

                val intent = Intent(this, SearchPosActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
                finish()
                return@OnKeyListener true
            }
            false
        })

    }

    /**
     * Mirrors the loading flag onto the swipe-refresh spinner; PosPresenter sets it true before
     * listPos and false on either reply.
     */
    override fun onLoadingPos(loading: Boolean) {
        if (loading) {
            findViewById<SwipeRefreshLayout>(R.id.swipe_list_pos).isRefreshing = true
        } else if (!loading) {
            findViewById<SwipeRefreshLayout>(R.id.swipe_list_pos).isRefreshing = false
        }
    }

    /**
     * Replaces all adapter rows with the fetched list.
     */
    override fun onResultPos(responsePosList: ResponsePosList) {
        val listData = responsePosList.dataPos
        PosAdapter.updatePos(listData)
    }

    /**
     * Fetches the cart totals for the store and user and writes them into the four summary labels.
     * PosAdapter also calls it after deleting a row, so it must stay reachable from outside this
     * class.
     */
    fun totalCart(id_store: String, id_user: String) {

        val request = PosRequest()
        request.id_store = id_store
        request.id_user = id_user

        // Builds a fresh PosApi on each call; Retrofit delivers callbacks on Android's main
        // thread, so the labels can be set inside them.
        val Api: PosApi = Retro().getRetroClientInstance().create(PosApi::class.java)
        Api.total(request).enqueue(object : Callback<PosResponse> {
            override fun onResponse(call: Call<PosResponse>, response: Response<PosResponse>) {
                try {

                    if (response.body() != null) {

                        val body = response.body()

                        val subtotal = Converter.rupiah(body?.data?.sub_total.toString().toDouble())

                        // The discount is wrapped in parentheses: a discount d shows as "(" +
                        // rupiah(d) + ")".
                        val diskon = "(${Converter.rupiah(body?.data?.diskon_total.toString().toDouble())})"

                        val total = Converter.rupiah(body?.data?.grand_total.toString().toDouble())

                        // Example: qty 3 gives "3 Item(s)".
                        val qty = "${body?.data?.qty} Item(s)"

                        findViewById<TextView>(R.id.tv_sub_total_pos).text = subtotal
                        findViewById<TextView>(R.id.tv_diskon_total_pos).text = diskon
                        findViewById<TextView>(R.id.tv_grand_total_pos).text = total
                        findViewById<TextView>(R.id.tv_total_item_pos).text = qty

                    } else if (response.errorBody() != null) {

                        val gson = Gson()
                        // The error body is parsed as ErrorResponse and only logged; the labels
                        // stay unchanged.
                        val error = gson.fromJson(response.errorBody()!!.charStream(), ErrorResponse::class.java)
                        Log.e("Error Total", error.toString())

                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // A network failure only logs, and the labels keep their previous values.
            override fun onFailure(call: Call<PosResponse>, t: Throwable) {
                Log.e("Error Total", "Total Bermasalah")
            }
        })

    }

    /**
     * Submits the cart as a purchase and, on a reply with a body, passes the returned transaction
     * number to print. The progress dialog shown here stays open until print or an error path
     * cancels it.
     */
    fun buy(id_store: String, id_user: String, nomor_approval: String, nomor_kartu: String, via_pembayaran: String) {

        progressDialog.setTitle("Sedang Memproses")
        progressDialog.setMessage("Mohon Tunggu")
        progressDialog.show()

        val request = PosRequest()
        request.id_store = id_store
        request.id_user = id_user
        request.nomor_approval = nomor_approval
        request.nomor_kartu = nomor_kartu
        request.via_pembayaran = via_pembayaran
        // Uses the file-level date set when the confirm button was pressed.
        request.tanggal = date_transaction

        val Api: PosApi = Retro().getRetroClientInstance().create(PosApi::class.java)
        Api.buy(request).enqueue(object : Callback<PosResponse> {
            override fun onResponse(call: Call<PosResponse>, response: Response<PosResponse>) {
                try {

                    if (response.body() != null) {

                        // A missing number becomes the text "null" through toString and is still
                        // passed on.
                        val nomor_transaksi = response.body()?.data?.nomor_transaksi.toString()

                        // Resolves to this class's print(String), not Kotlin's stdout print,
                        // because a member function takes precedence over a top-level one.
                        print(nomor_transaksi)

                    } else if (response.errorBody() != null) {

                        // Only the error paths cancel the progress dialog here; on success, print
                        // cancels it.
                        progressDialog.cancel()

                        val toast = Toast.makeText(this@PosActivity, "Terjadi Kesalahan !", Toast.LENGTH_LONG)
                        toast.show()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<PosResponse>, t: Throwable) {

                progressDialog.cancel()

                val toast = Toast.makeText(this@PosActivity, "Jaringan Bermasalah !", Toast.LENGTH_LONG)
                toast.show()
                Log.e("Error Pembelian", "Pembelian Bermasalah")
            }
        })

    }

    /**
     * Fetches the receipt for a transaction, stores its item lines in the local DBHelper table and
     * opens PrintStruckActivity with the header fields as extras.
     */
    fun print(nomor_transaksi: String) {

        val request = PosRequest()
        request.nomor_transaksi = nomor_transaksi

        val Api: PosApi = Retro().getRetroClientInstance().create(PosApi::class.java)
        Api.print(request).enqueue(object : Callback<PosResponse> {
            override fun onResponse(call: Call<PosResponse>, response: Response<PosResponse>) {
                try {

                    if (response.body() != null) {

                        val total_data = response.body()?.items?.size
                        val data = response.body()?.items

                        // clearDB is called before any addPrint, and then one row is added per
                        // item. The !! in the loop throws if items is null, and the catch below
                        // takes that exception.
                        val db = DBHelper(this@PosActivity, null)
                        db.clearDB()

                        // Example: two items run i = 0 and 1, and each field becomes a string, so
                        // a null field is stored as the text "null".
                        for (i in 0 until total_data!!) {

                            val nomor_baru = data?.get(i)?.nomor_baru.toString()
                            val ukuran = data?.get(i)?.ukuran.toString()
                            val jumlah = data?.get(i)?.jumlah.toString()
                            val harga_barang = data?.get(i)?.harga_barang.toString()
                            val sub_total = data?.get(i)?.sub_total.toString()
                            val warna = data?.get(i)?.warna.toString()
                            val total_diskon = data?.get(i)?.total_diskon.toString()

                            db.addPrint(nomor_baru, ukuran, jumlah, harga_barang, sub_total, warna, total_diskon)

                        }

                        // Each header field goes into the extras under its own key; a null header
                        // leaves every extra null.
                        val header = response.body()?.header

                        val bundle = Bundle()
                        bundle.putString("id_store", header?.id_store_header_print)
                        bundle.putString("id_user", header?.id_user_header_print)
                        bundle.putString("nomor_transaksi", header?.nomor_transaksi_header_print)
                        bundle.putString("informasi_toko", header?.informasi_toko_header_print)
                        bundle.putString("tanggal_transaksi", header?.tanggal_transaksi_header_print)
                        bundle.putString("kasir", header?.kasir_header_print)
                        bundle.putString("sub_total", header?.sub_total_header_print)
                        bundle.putString("total_diskon", header?.total_diskon_header_print)
                        bundle.putString("total", header?.total_header_print)
                        bundle.putString("total_item", header?.total_item_header_print)

                        // The progress dialog is cancelled before leaving, and finish removes this
                        // screen, so back from the receipt does not return here.
                        progressDialog.cancel()

                        val intent = Intent(this@PosActivity, PrintStruckActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                        finish()

                    } else if (response.errorBody() != null) {

                        val gson = Gson()
                        // The server's message from ErrorResponse is what the toast shows.
                        val error = gson.fromJson(response.errorBody()!!.charStream(), ErrorResponse::class.java)

                        progressDialog.cancel()

                        val toast = Toast.makeText(this@PosActivity, error.message, Toast.LENGTH_LONG)
                        toast.show()

                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // On a network failure the progress dialog closes, a toast appears and the local table
            // is not touched.
            override fun onFailure(call: Call<PosResponse>, t: Throwable) {

                progressDialog.cancel()

                val toast = Toast.makeText(this@PosActivity, "Server Dalam Gangguan", Toast.LENGTH_LONG)
                toast.show()

            }
        })

    }

    /**
     * Writes the picked date twice: dd/MM/yyyy into the dialog field for display and yyyy-MM-dd
     * into date_transaction for the request. Example: day 5, month index 2, year Y gives "05/03/Y"
     * and "Y-03-05". Locale.US keeps the digits ASCII whatever the device locale.
     */
    private fun updateLabel() {

        val myFormat = "dd/MM/yyyy"
        val df = SimpleDateFormat(myFormat, Locale.US)
        dialog.findViewById<EditText>(R.id.date_pos_dialog).setText(df.format(myCalendar.time))

        val myFormatSend = "yyyy-MM-dd"
        val dfSend = SimpleDateFormat(myFormatSend, Locale.US)
        date_transaction = dfSend.format(myCalendar.time)

    }

    /**
     * Requests the permission with the given code only when it is denied; Android delivers the
     * answer to onRequestPermissionsResult.
     */
    private fun checkPermission(permission: String, requestCode: Int) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
        }
    }

}
