/*
 * Lists the current store's transfer packing lists. onCreate builds the presenter, whose
 * constructor calls back into initActivity to create the adapter and wire the RecyclerView, swipe
 * refresh and back button. Each onStart reads id_store from SharedPreference and asks the
 * presenter for the list; onLoading drives the swipe spinner and onResult replaces the adapter's
 * rows.
 */
package com.jalleza.pos.activity.transfer.packinglist

import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.jalleza.pos.R
import com.jalleza.pos.data.Constant
import com.jalleza.pos.data.database.SharedPreference
import com.jalleza.pos.data.model.transfer_packinglist.ResponseTransferPackinglist

// Store id read on start, reused when the list is refreshed
var id_store : String = ""

class TransferPackingListActivity : AppCompatActivity(), TransferPackingListContract.View {

    private lateinit var TransferPackingListPresenter: TransferPackingListPresenter
    private lateinit var TransferPackingListAdapter: TransferPackingListAdapter

    private lateinit var sharedPreference: SharedPreference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_packing_list_acitivity)
        // Must follow setContentView because the presenter's init calls initActivity, which looks
        // up views; it also runs before sharedPreference is assigned, so initActivity must not use
        // it.
        TransferPackingListPresenter = TransferPackingListPresenter(this)
        sharedPreference = SharedPreference(this)

    }

    override fun onStart() {
        super.onStart()
        // Read again on every start, so coming back to this screen reloads the list for the stored
        // store.
        id_store = sharedPreference.getValueString("id_store").toString()
        TransferPackingListPresenter.list(id_store)
    }

    override fun onBackPressed() {
        finish()
    }

    override fun initActivity() {

        TransferPackingListAdapter = TransferPackingListAdapter(this, ArrayList()) { dataTransferPackinglist, position, type ->
            Constant.NO_PACKINGLIST = dataTransferPackinglist.no_packinglist!!
            Constant.NO_ORDERSHEET = dataTransferPackinglist.no_ordersheet!!
            Constant.NO_SJ = dataTransferPackinglist.no_sj!!
            Constant.TOTAL = dataTransferPackinglist.total!!
            finish()
        }

        with(findViewById<RecyclerView>(R.id.rv_list_transfer_packinglist)) {
            layoutManager = LinearLayoutManager(context)
            adapter = TransferPackingListAdapter
        }

        with(findViewById<SwipeRefreshLayout>(R.id.swipe_list_transfer_packinglist)) {
            setOnRefreshListener {
                // Rows are cleared before the request so stale entries vanish while the spinner
                // shows; if the call fails, the list stays empty.
                TransferPackingListAdapter.clear()
                TransferPackingListPresenter.list(id_store)
            }
        }

        findViewById<ImageView>(R.id.btn_back_transfer_packinglist).setOnClickListener {
            finish()
        }
    }

    override fun onLoading(loading: Boolean) {
        when {
            loading -> findViewById<SwipeRefreshLayout>(R.id.swipe_list_transfer_packinglist).isRefreshing = true
            !loading -> findViewById<SwipeRefreshLayout>(R.id.swipe_list_transfer_packinglist).isRefreshing = false
        }
    }

    /**
     * Replaces every row with the list from the response; the presenter calls this only for a
     * successful reply.
     */
    override fun onResult(responseTransferPackinglist: ResponseTransferPackinglist) {
        val dataTransferPackinglist = responseTransferPackinglist.dataTransferPackinglist
        TransferPackingListAdapter.update(dataTransferPackinglist)
    }

}
