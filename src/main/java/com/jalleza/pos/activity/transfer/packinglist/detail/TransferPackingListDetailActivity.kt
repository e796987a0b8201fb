/*
 * A screen that shows the rows of one transfer packing list and lets the user add a chosen article
 * to it with a quantity. onCreate reads the list number from SharedPreference and any article
 * details from intent extras, then asks the presenter for the rows. The presenter reports back
 * through the View callbacks initActivity, onLoading and onResult. initActivity has to run before
 * a result arrives, because onResult uses the adapter it creates. Saving posts the item through
 * Retrofit, and on success the form is cleared and the list reloads. The file-level vars at the
 * end carry state between these steps.
 */
package com.jalleza.pos.activity.transfer.packinglist.detail

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.jalleza.pos.R
import com.jalleza.pos.activity.qrcode.QRTransferPackingListDetailActivity
import com.jalleza.pos.activity.transfer.packinglist.TransferPackingListActivity
import com.jalleza.pos.data.Constant
import com.jalleza.pos.data.database.SharedPreference
import com.jalleza.pos.data.model.transfer_packinglist.DataTransferPackinglist
import com.jalleza.pos.data.model.transfer_packinglist.ResponseTransferPackinglist
import com.jalleza.pos.rest.ErrorResponse
import com.jalleza.pos.rest.Retro
import com.jalleza.pos.rest.transfer.packinglist.TransferPackinglistApi
import com.jalleza.pos.rest.transfer.packinglist.TransferPackinglistRequest
import com.jalleza.pos.rest.transfer.packinglist.TransferPackinglistResponse
import com.jalleza.pos.util.Converter
import kotlinx.android.synthetic.main.activity_transfer_packing_list_detail.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TransferPackingListDetailActivity: AppCompatActivity(), TransferPackingListDetailContract.View {
    /**
     * Built in onCreate with this view, and every reload of the list goes through its list call
     * with no_packinglist and search_data.
     */
    private lateinit var TransferPackingListDetailPresenter: TransferPackingListDetailPresenter
    /**
     * Created only in initActivity; onResult, the refresh listener and add's success path all use
     * it, so they throw UninitializedPropertyAccessException if initActivity has not run yet.
     */
    private lateinit var TransferPackingListDetailAdapter: TransferPackingListDetailAdapter
    private lateinit var sharedPreference: SharedPreference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_packing_list_detail)

        TransferPackingListDetailPresenter = TransferPackingListDetailPresenter(this)
        sharedPreference = SharedPreference(this)
        id_store = sharedPreference.getValueString("id_store").toString()
        no_packinglist = sharedPreference.getValueString("nomor_transfer_packinglist").toString()
        // A new screen starts with no article chosen and no search, whatever an earlier one left.
        qrcode = ""
        search_data = ""

        // Without extras no article is set, qrcode stays empty, and the save button refuses to
        // submit.
        if (intent.extras != null) {
            val bundle = intent.extras

            id_stock = bundle?.getString("id_stock").toString()
            // Bundle.getString returns a nullable value, so a missing key turns into the text
            // "null" here rather than an empty string, and a "null" qrcode passes the save check.
            qrcode = bundle?.getString("qrcode").toString()
            artikel = bundle?.getString("artikel").toString()
            harga = bundle?.getString("harga").toString()
            warna = bundle?.getString("warna").toString()
            ukuran = bundle?.getString("ukuran").toString()

            tv_artikel?.text = "Artikel: " + artikel + " (" + ukuran + ")"
            tv_harga?.text = "Harga: " + Converter.rupiah(harga.toDouble())
            tv_warna?.text = "Warna: " + warna
            // The quantity starts at 1 and gets focus, so a chosen article can be saved without
            // typing.
            edt_qty?.setText("1")
            edt_qty?.requestFocus()
        }

        tv_no_pl.text = no_packinglist

        TransferPackingListDetailPresenter.list(no_packinglist, search_data)
    }

    /**
     * Back opens the list screen explicitly and finishes this one, instead of returning to
     * whatever screen came before.
     */
    override fun onBackPressed() {
        val intent = Intent(this, TransferPackingListActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun initActivity() {
        // A tapped row copies its fields into Constant and closes this screen; the position and
        // type arguments are ignored, and each !! throws if that field is null.
        TransferPackingListDetailAdapter = TransferPackingListDetailAdapter(this, ArrayList()) { dataTransferPackingList: DataTransferPackinglist, position: Int, type: String ->
            Constant.NO_PACKINGLIST = dataTransferPackingList.no_packinglist!!
            Constant.ARTIKEL = dataTransferPackingList.nomor_baru!!
            Constant.UKURAN = dataTransferPackingList.ukuran!!
            Constant.WARNA = dataTransferPackingList.warna!!
            Constant.JUMLAH = dataTransferPackingList.jumlah!!

            finish()
        }
        rv_list.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = TransferPackingListDetailAdapter
        }

        swipe_list.setOnRefreshListener {
            // The adapter is emptied before the reload so that refreshed rows are not appended to
            // the old ones; the new rows arrive through onResult.
            TransferPackingListDetailAdapter.clear()
            TransferPackingListDetailPresenter.list(no_packinglist, search_data)
        }

        btn_back.setOnClickListener() {
            val intent = Intent(this, TransferPackingListActivity::class.java)
            startActivity(intent)
            finish()
        }

        // Tapping the drawable at the right end of the search field runs the search
        edt_search.setOnTouchListener { v, event ->
            val DRAWABLE_RIGHT = 2
            if (event.action == MotionEvent.ACTION_UP) {
                // The touch counts as a tap on the icon when its x lies within the icon's width of
                // the field's right edge, e.g. right 1000 and icon width 64 accept x ≥ 936.
                if (event.rawX >= edt_search.right - edt_search.compoundDrawables[DRAWABLE_RIGHT].bounds.width()) {
                    search_data = edt_search.text.toString()
                    TransferPackingListDetailPresenter.list(no_packinglist, search_data)
                    hideSoftKeyboard(this)
                }
            }
            // Returning false leaves the touch to the EditText as well, so focus and cursor
            // placement still work.
            false
        }

        // Opens the scanner screen and finishes this one.
        fab.setOnClickListener {
            startActivity(Intent(this, QRTransferPackingListDetailActivity::class.java))
            finish()
        }

        btn_save.setOnClickListener {
            // An empty qrcode means no article has been chosen yet.
            if (qrcode != "") {
                // toIntOrNull yields null for "", for non-digits or for values beyond Int range,
                // and each of these becomes 0 and is rejected; "3" gives 3, while "-2" gives -2
                // and is rejected by the next check.
                jumlah = edt_qty.text.toString().toIntOrNull() ?: 0

                if (jumlah <= 0) {
                    val toast = Toast.makeText(this, "Jumlah Tidak Boleh Kosong !", Toast.LENGTH_LONG)
                    toast.show()
                } else {
                    add(no_packinglist, id_stock, jumlah.toString())
                    hideSoftKeyboard(this)
                }
            } else {
                val toast = Toast.makeText(this, "Artikel Belum Dipilih !", Toast.LENGTH_LONG)
                toast.show()
            }
        }

        edt_qty.setOnKeyListener { v, keyCode, event ->
            if ((event.action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                hideSoftKeyboard(this)
                true
            } else {
                false
            }
        }

        edt_search.setOnKeyListener { v, keyCode, event ->
            if ((event.action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                val bundle = Bundle()
                bundle.putString("qrcode_scan", edt_search.text.toString())

                // Enter in the search field does the same as tapping the search icon, and it does
                // not clear the adapter first.
                search_data = edt_search.text.toString()
                TransferPackingListDetailPresenter.list(no_packinglist, search_data)
                hideSoftKeyboard(this)

                true
            } else {
                false
            }
        }
    }

    override fun onLoading(loading: Boolean) {
        // The refresh spinner mirrors the presenter's loading state.
        if (loading) {
            swipe_list.isRefreshing = true
        } else if (!loading) {
            swipe_list.isRefreshing = false
        }
    }

    override fun onResult(responseTransferPackinglist: ResponseTransferPackinglist) {
        val dataTransferPackinglist = responseTransferPackinglist.dataTransferPackinglist
        // Refresh and the post-add reload clear the adapter before listing, but searches do not,
        // so it is update that decides whether search results replace the shown rows.
        TransferPackingListDetailAdapter.update(dataTransferPackinglist)
    }

    fun hideSoftKeyboard(activity: Activity) {
        val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the focused view's window token; when nothing has focus, the token passed is null.
        inputMethodManager.hideSoftInputFromWindow(activity.currentFocus?.windowToken, 0)
    }

    fun add(nopl: String, id_stock: String, jumlah: String) {
        // The dialog is cancelled on each handled path: success, a false status, an error body, an
        // exception and onFailure.
        val progress = ProgressDialog(this)
        progress.setTitle("Sedang Memproses")
        progress.setMessage("Mohon Tunggu")
        progress.show()

        val request = TransferPackinglistRequest()
        request.nopl = nopl
        request.id_stock = id_stock
        request.jumlah = jumlah

        // A new service is created for each add, and Retrofit's Android callbacks run on the main
        // thread, so the views can be touched directly inside them.
        val retro = Retro().retroClientInstance.create(TransferPackinglistApi::class.java)
        retro.add(request).enqueue(object : Callback<TransferPackinglistResponse?> {
            override fun onResponse(call: Call<TransferPackinglistResponse?>, response: Response<TransferPackinglistResponse?>) {
                try {
                    if (response.body() != null) {
                        val body = response.body()
                        // success is compared as text, so both a Boolean true and a String "true"
                        // pass, while a null value becomes "null" and fails.
                        val status: String = body?.success.toString()
                        val message: String = body?.message.toString()

                        if (status == "true") {
                            // On success the list reloads with the current filter, the article
                            // fields reset, and qrcode is cleared, so the next save needs a new
                            // article.
                            TransferPackingListDetailAdapter.clear()
                            TransferPackingListDetailPresenter.list(no_packinglist, search_data)
                            edt_search.requestFocus()
                            tv_artikel?.text = "Artikel: "
                            tv_warna?.text = "Warna: "
                            tv_harga?.text = "Harga: "
                            edt_qty?.setText("")

                            qrcode = ""

                            progress.cancel()
                        } else {
                            progress.cancel()
                            val toast = Toast.makeText(this@TransferPackingListDetailActivity, message, Toast.LENGTH_LONG)
                            toast.show()
                        }
                    } else if (response.errorBody() != null) {
                        //Error
                        val gson = Gson()
                        // Malformed JSON or a null message makes this or the toast below throw,
                        // and the catch then shows its generic toast.
                        val message = gson.fromJson(response.errorBody()!!.charStream(), ErrorResponse::class.java)

                        progress.cancel()
                        Log.e("Error", "" + message)

                        val toast = Toast.makeText(this@TransferPackingListDetailActivity, message.message, Toast.LENGTH_LONG)
                        toast.show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    progress.cancel()
                    val toast = Toast.makeText(this@TransferPackingListDetailActivity, "Terjadi Kesalahan !", Toast.LENGTH_LONG)
                    toast.show()
                }
            }

            override fun onFailure(call: Call<TransferPackinglistResponse?>, t: Throwable) {
                // Reached when no HTTP response was received at all, for example on a network
                // error.
                progress.cancel()

                val toast = Toast.makeText(this@TransferPackingListDetailActivity, "Koneksi Bermasalah", Toast.LENGTH_LONG)
                toast.show()

                Log.e("Error", "Add Data Transfer Packinglist Bermasalah")
            }
        })
    }
}

/**
 * These are file-level vars, so they are shared by every instance of this screen and keep their
 * values after it finishes. onCreate clears qrcode and search_data, and the save button relies on
 * qrcode being cleared after each successful add.
 */
var jumlah = 0
/**
 * Kept between reloads, so refresh and the reload after an add keep the current filter.
 */
var search_data = ""
/**
 * Set from SharedPreference in onCreate and sent both as the list filter and as nopl in add.
 */
var no_packinglist = ""
var id_store = ""
var id_stock = ""
var qrcode = ""
var artikel = ""
var harga = ""
var warna = ""
var ukuran = ""
