/*
 * Shows the store's packing lists and lets the user go back to the receipt screen. onCreate builds
 * the presenter, whose init calls initActivity to create the adapter and wire up the list, refresh
 * and back views, so this must come after setContentView. onStart then reads the store id from
 * shared preferences and asks the presenter to load. Results and loading state come back through
 * the contract callbacks, which refill the adapter and toggle the refresh spinner.
 */
package com.jalleza.pos.activity.receipt.packinglist

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.jalleza.pos.R
import com.jalleza.pos.activity.receipt.ReceiptActivity
import com.jalleza.pos.data.Constant
import com.jalleza.pos.data.database.SharedPreference
import com.jalleza.pos.data.model.packinglist.DataPackinglist
import com.jalleza.pos.data.model.packinglist.ResponsePackinglist

/**
 * File-level value, visible outside this class, so the refresh listener can reuse the store id
 * read in onStart.
 */
var id_store = ""

class PackingListActivity : AppCompatActivity(), PackingListContract.View {

    private lateinit var PackingListAdapter: PackingListAdapter
    private lateinit var PackingListPresenter: PackingListPresenter
    private lateinit var sharedPreference: SharedPreference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_packing_list)

        PackingListPresenter = PackingListPresenter(this)

        sharedPreference = SharedPreference(this)
    }

    override fun onStart() {
        super.onStart()

        // Read on every start, so a store id saved elsewhere is picked up each time the screen
        // comes back to the foreground.
        id_store = sharedPreference.getValueString("id_store").toString()

        PackingListPresenter.listPackinglist(id_store)

    }

    /**
     * Back opens a new receipt screen and finishes this one, the same as the back button wired
     * below.
     */
    override fun onBackPressed() {
        val intent = Intent(this, ReceiptActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun initActivity() {

        PackingListAdapter = PackingListAdapter(this, arrayListOf(),
            { dataPackinglist: DataPackinglist, position: Int, type: String ->
                Constant.NO_PL = dataPackinglist.no_pl!!
                Constant.DATE_SEND = dataPackinglist.tgl_kirim!!
                finish()
            })
        val recyclerView = findViewById<RecyclerView>(R.id.rv_list_packinglist)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = PackingListAdapter

        findViewById<SwipeRefreshLayout>(R.id.swipe_list_packinglist).setOnRefreshListener {
            // Empties the list first so the pull shows only the reloaded rows.
            PackingListAdapter.clearPackinglist()
            PackingListPresenter.listPackinglist(id_store)
        }

        findViewById<ImageView>(R.id.btn_back_packinglist).setOnClickListener {
            val intent = Intent(this, ReceiptActivity::class.java)
            startActivity(intent)
            finish()
        }

    }

    override fun onLoadingPackinglist(loading: Boolean) {
        when {
            loading -> findViewById<SwipeRefreshLayout>(R.id.swipe_list_packinglist).isRefreshing = true
            !loading -> findViewById<SwipeRefreshLayout>(R.id.swipe_list_packinglist).isRefreshing = false
        }
    }

    override fun onResultPackinglist(responsePackinglist: ResponsePackinglist) {
        val dataPackinglist = responsePackinglist.dataPackinglist
        PackingListAdapter.updatePackinglist(dataPackinglist)
    }
}
