/*
 * Lists stock counts for the current store and lets the user pull down to reload. Constructing
 * StockCountPresenter calls initActivity right away, which builds the adapter and wires the views.
 * onStart then reads id_store from SharedPreference and asks the presenter for the list. The
 * presenter reports back through onLoadingStockcountList and onResultStockcountList.
 */
package com.jalleza.pos.activity.stockcount

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jalleza.pos.R
import com.jalleza.pos.data.Constant
import com.jalleza.pos.data.database.SharedPreference
import com.jalleza.pos.data.model.stockcount.DataStockcountList
import com.jalleza.pos.data.model.stockcount.ResponseStockcountList

/**
 * Top-level and internal, so any code in the module can read or overwrite it. It is set on each
 * onStart and reused by the refresh listener.
 */
internal var id_store = ""

class StockCountActivity : AppCompatActivity(),
    StockCountContract.View {

    private lateinit var StockCountAdapter: StockCountAdapter
    private lateinit var StockCountPresenter: StockCountPresenter
    private lateinit var sharedPreference: SharedPreference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_count)


        // The presenter's init calls initActivity, so the adapter and listeners exist once this
        // line returns. At that point sharedPreference is not yet assigned.
        StockCountPresenter = StockCountPresenter(this)
        sharedPreference = SharedPreference(this)
    }

    override fun onStart() {
        super.onStart()
        // If no id_store is saved, toString on null gives the text "null", and that text is sent
        // as the store id.
        id_store = sharedPreference.getValueString("id_store").toString()
        StockCountPresenter.listStockcount(id_store)

    }

    override fun onBackPressed() {
        finish()
    }

    override fun initActivity() {

        // When called, the lambda copies the row's number and date into Constant and closes the
        // screen. The !! throws if either field is null.
        StockCountAdapter =
            StockCountAdapter(
                this,
                ArrayList()
            ) { dataStockcountList: DataStockcountList, position: Int, type: String ->
                Constant.NOMOR_STOCKCOUNT = dataStockcountList.nomor_stockcount!!
                Constant.TANGGAL = dataStockcountList.tanggal!!

                finish()
            }

        with(findViewById<RecyclerView>(R.id.rv_list_stockcount)) {
            layoutManager =
                LinearLayoutManager(context)
            adapter =
                StockCountAdapter
        }
        val stockcountrefresh = findViewById<SwipeRefreshLayout>(R.id.swipe_list_stockcount)
        // Clearing first empties the list while the reload runs. The reload uses the id_store from
        // the last onStart.
        stockcountrefresh.setOnRefreshListener {
            StockCountAdapter.clearStockcountList()
            StockCountPresenter.listStockcount(id_store)
        }

        val btn_back_stockcount = findViewById<ImageView>(R.id.btn_back_stockcount)
        btn_back_stockcount.setOnClickListener {
            finish()
        }
    }

    /**
     * Drives the swipe spinner for every load, including the one started from onStart.
     */
    override fun onLoadingStockcountList(loading: Boolean) {
        if(loading){
            val stockcountrefresh = findViewById<SwipeRefreshLayout>(R.id.swipe_list_stockcount)
            stockcountrefresh.isRefreshing = true
        }
        else if(!loading){
            val stockcountrefresh = findViewById<SwipeRefreshLayout>(R.id.swipe_list_stockcount)
            stockcountrefresh.isRefreshing = false
        }
    }

    override fun onResultStockcountList(responseStockcountList: ResponseStockcountList) {
        val dataStockcountList = responseStockcountList.dataStockcountList

        StockCountAdapter.updateStockcountList(dataStockcountList)
    }
}
