/*
 * Shows a swipe-refreshable list of stock-count transfer records for one stock-count detail id and
 * lets the user pick one. onCreate builds the presenter and, when the launching intent has extras,
 * stores the id and asks the presenter for the list. Results come back through the View callbacks,
 * and onResultStockcountList fills the adapter. initActivity sets up the lateinit adapter, so it
 * must run before any result, refresh or refreshData call reaches it.
 */
package com.jalleza.pos.activity.stockcount.mutasi

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jalleza.pos.R
import com.jalleza.pos.activity.stockcount.detail.StockCountDetailActivity
import com.jalleza.pos.data.Constant
import com.jalleza.pos.data.database.SharedPreference
import com.jalleza.pos.data.model.stockcount.DataStockcountList
import com.jalleza.pos.data.model.stockcount.ResponseStockcountList

/**
 * Kept at file level, outside the activity instance, so the swipe-refresh listener can reload for
 * the same id that onCreate read.
 */
internal var id_stockcount_detail: String = ""
class StockCountMutasiActivity : AppCompatActivity(), StockCountMutasiContract.View {

    private lateinit var sharedPreference: SharedPreference
    private lateinit var StockCountMutasiPresenter: StockCountMutasiPresenter
    private lateinit var StockCountMutasiAdapter: StockCountMutasiAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_count_mutasi)

        StockCountMutasiPresenter = StockCountMutasiPresenter(this)
        sharedPreference = SharedPreference(this)

        if (intent.extras != null) {
            val bundle: Bundle? = intent.extras
            // If the extra is missing, getString returns null and toString turns it into the text
            // "null", which is then sent to the presenter.
            id_stockcount_detail = bundle?.getString("id_stockcount_detail").toString()
            StockCountMutasiPresenter.listStockcount(id_stockcount_detail)
        }
    }

    /**
     * Back starts a new StockCountDetailActivity and then finishes this one, instead of just
     * popping the back stack.
     */
    override fun onBackPressed() {
        val intent = Intent(this, StockCountDetailActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun initActivity() {

        /// initialize adapter pemindahan
        StockCountMutasiAdapter =
            StockCountMutasiAdapter(
                this,
                arrayListOf()
            ) { dataStockcountList: DataStockcountList, position: Int, type: String ->
                Constant.ID_STOCKCOUNT_MUTASI = dataStockcountList.id_stockcount_mutasi!!
                // A chosen row passes its values to other screens through the shared Constant
                // fields. Each !! throws if that field of the row is null.
                Constant.ID_STOCKCOUNT_DETAIL = dataStockcountList.id_stockcount_detail!!
                Constant.NOMOR_STOCKCOUNT = dataStockcountList.nomor_stockcount!!
                Constant.QTYCOUNT = dataStockcountList.qtycount!!
                Constant.NOTE = dataStockcountList.note!!
                Constant.QRCODE = dataStockcountList.qrcode!!
                Constant.ARTIKEL = dataStockcountList.artikel!!
                Constant.WARNA = dataStockcountList.warna!!
                Constant.UKURAN = dataStockcountList.ukuran!!

                // finish starts no other screen, so control returns to whatever activity lies
                // beneath this one.
                finish()
            }

        /// initialisasi view Adapter pemindahan
        with(findViewById<RecyclerView>(R.id.rv_list_stockcount_mutasi)) {
            layoutManager = LinearLayoutManager(context)
            adapter = StockCountMutasiAdapter
        }

        // Refresh empties the adapter and then reloads, using the id saved in onCreate.
        findViewById<SwipeRefreshLayout>(R.id.swipe_list_stockcount_mutasi).setOnRefreshListener {
            StockCountMutasiAdapter.clearStockcountList()
            StockCountMutasiPresenter.listStockcount(id_stockcount_detail)
        }

        findViewById<ImageView>(R.id.btn_back_stockcount_mutasi).setOnClickListener {
            val intent = Intent(this, StockCountDetailActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    override fun onLoadingStockcountList(loading: Boolean) {
        if (loading) {
            findViewById<SwipeRefreshLayout>(R.id.swipe_list_stockcount_mutasi).isRefreshing = true
        } else {
            findViewById<SwipeRefreshLayout>(R.id.swipe_list_stockcount_mutasi).isRefreshing = false
        }
    }

    /**
     * Only the dataStockcountList part of the response reaches the adapter.
     */
    override fun onResultStockcountList(responseStockcountList: ResponseStockcountList) {
        val stockcountList = responseStockcountList.dataStockcountList
        StockCountMutasiAdapter.updateStockcountList(stockcountList)
    }

    /**
     * The id parameter shadows the file-level id, so callers can reload for any detail id without
     * changing the stored one.
     */
    fun refreshData(id_stockcount_detail: String) {
        StockCountMutasiAdapter.clearStockcountList()
        StockCountMutasiPresenter.listStockcount(id_stockcount_detail)
    }


}
