/*
 * Lists the packing lists waiting for receipt at the current store and returns to
 * TransferReceiptActivity when the user backs out or picks an entry. onCreate builds the
 * presenter, whose constructor calls initActivity to wire up the adapter, the list,
 * pull-to-refresh and the back button. onStart reads the store id and requests the list each time
 * the screen becomes visible. The loading callbacks drive the swipe-refresh spinner, and each
 * result replaces the adapter's rows.
 */
package com.jalleza.pos.activity.transfer.receipt.list

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.jalleza.pos.R
import com.jalleza.pos.activity.transfer.receipt.TransferReceiptActivity
import com.jalleza.pos.data.Constant
import com.jalleza.pos.data.database.SharedPreference
import com.jalleza.pos.data.model.packinglist.ResponsePackinglist

/**
 * Declared at top level, so onStart and the refresh listener share it, and it outlives a single
 * activity instance.
 */
private var id_store = ""

class TransferListReceiptActivity : AppCompatActivity(), TransferListReceiptContract.View {

    private lateinit var TransferListReceiptAdapter: TransferListReceiptAdapter
    private lateinit var TransferListReceiptPresenter: TransferListReceiptPresenter
    private lateinit var sharedPreference: SharedPreference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_list_receipt)

        // The presenter constructor calls initActivity, so the lateinit adapter is set here.
        // sharedPreference is assigned afterward, so initActivity must not use it.
        TransferListReceiptPresenter = TransferListReceiptPresenter(this)
        sharedPreference = SharedPreference(this)
    }

    override fun onStart() {
        super.onStart()

        // Read again on every start, so a later pull-to-refresh uses the current store id.
        id_store = sharedPreference.getValueString("id_store").toString()

        TransferListReceiptPresenter.listPackinglist(id_store)
    }

    /**
     * Starts TransferReceiptActivity explicitly and finishes, instead of popping back to whatever
     * screen was below.
     */
    override fun onBackPressed() {
        val intent = Intent(this, TransferReceiptActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun initActivity() {
        // The adapter starts empty; rows arrive through onResultPackinglist.
        TransferListReceiptAdapter =
            TransferListReceiptAdapter(
                this,
                arrayListOf()
            ) { dataPackinglist, i, s ->
                Constant.NO_PL = dataPackinglist.no_pl!!
                // Both fields are force-unwrapped, so a packing list with a null number or date
                // throws here.
                Constant.DATE_SEND = dataPackinglist.tgl_kirim!!

                finish()
            }
        findViewById<RecyclerView>(R.id.rv_list).apply {
            layoutManager = LinearLayoutManager(this.context)
            adapter = TransferListReceiptAdapter
        }

        // Clears the rows first so stale entries disappear while the reload runs, then requests
        // again with the last stored id_store.
        findViewById<SwipeRefreshLayout>(R.id.swipe_list).setOnRefreshListener {
            TransferListReceiptAdapter.clearPackinglist()
            TransferListReceiptPresenter.listPackinglist(id_store)
        }

        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            val intent = Intent(this, TransferReceiptActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    override fun onLoadingPackinglist(loading: Boolean) {
        if (loading) {
            findViewById<SwipeRefreshLayout>(R.id.swipe_list).isRefreshing = true
        } else if (!loading) {
            findViewById<SwipeRefreshLayout>(R.id.swipe_list).isRefreshing = false
        }
    }

    /**
     * Replaces the whole list; the response is never merged with rows already shown.
     */
    override fun onResultPackinglist(responsePackinglist: ResponsePackinglist) {
        val dataPackinglist = responsePackinglist.dataPackinglist

        TransferListReceiptAdapter.updatePackinglist(dataPackinglist)
    }

}
