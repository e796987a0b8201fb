/*
 * Searches a store's items by qrcode, artikel, artikel_lama and warna and lists the matches in a
 * swipe-to-refresh list. The filters live in top-level variables. onStart resets them, takes a
 * scanned code from the intent extras and runs a search. The search button and pull-to-refresh
 * rerun the search through the presenter, which answers through onLoadingArticle and
 * onResultArticle. The QR field's right-hand icon opens the scanner screen, and both back paths
 * return to StockCountDetailActivity.
 */
package com.jalleza.pos.activity.stockcount.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.jalleza.pos.R
import com.jalleza.pos.activity.qrcode.QRStockcountSearchActivity
import com.jalleza.pos.activity.stockcount.detail.StockCountDetailActivity
import com.jalleza.pos.data.Constant
import com.jalleza.pos.data.database.SharedPreference
import com.jalleza.pos.data.model.article.DataArticle
import com.jalleza.pos.data.model.article.ResponseArticleList

import kotlinx.android.synthetic.main.activity_stock_count_search.*

var id_store:String = ""

/**
 * These top-level filter values outlive any one instance of the activity. The search button
 * refills them from the four text fields, and pull-to-refresh reuses whatever they last held.
 */
var qrcode:String = ""

var artikel_lama:String = ""

var artikel:String = ""

var warna:String = ""

class StockCountSearchActivity : AppCompatActivity(), StockCountSearchContract.View {

    private lateinit var StockCountSearchPresenter : StockCountSearchPresenter
    private lateinit var StockCountSearchAdapter : StockCountSearchAdapter
    private lateinit var sharedPreference: SharedPreference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_count_search)
        StockCountSearchPresenter = StockCountSearchPresenter(this)
        sharedPreference = SharedPreference(this)
    }

    override fun onStart() {
        super.onStart()
        id_store = sharedPreference.getValueString("id_store").toString()
        // Clearing the filters on each start keeps an old search from returning, so a scanned code
        // in the extras becomes the only filter. If extras exist without qrcode_scan, toString on
        // null gives the text null.
        qrcode = ""
        artikel = ""
        artikel_lama = ""
        warna = ""
        if (intent.extras != null) {
            val bundle = intent.extras
            edt_qrcode_article_search_stockcount_detail.setText(bundle?.getString("qrcode_scan"))
            qrcode = bundle?.getString("qrcode_scan").toString()
        }
        StockCountSearchPresenter.listArticle(id_store, qrcode, artikel, artikel_lama, warna)
    }

    /**
     * Opens a new StockCountDetailActivity with no extras and closes this screen rather than
     * popping the back stack.
     */
    override fun onBackPressed() {
        val intent = Intent(this, StockCountDetailActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun initActivity() {
        val activity : StockCountSearchActivity = this@StockCountSearchActivity

        // The adapter exists only after this runs, so initActivity must come before onStart,
        // refresh or onResultArticle uses it. The callback copies the chosen item's fields into
        // Constant and finishes, and each !! needs that field to be non-null.
        StockCountSearchAdapter = StockCountSearchAdapter(this, arrayListOf(),
            callback@{ dataArticle: DataArticle, position: Int, _: String ->
                Constant.QRCODE = dataArticle.qrcode!!
                Constant.NOMOR_BARU = dataArticle.nomor_baru!!
                Constant.NOMOR_LAMA = dataArticle.nomor_lama!!
                Constant.SGROUP = dataArticle.sGroup!!
                Constant.WARNA = dataArticle.warna!!
                Constant.UKURAN = dataArticle.ukuran!!
                Constant.GAMBAR_NAMA = dataArticle.gambar_nama!!
                Constant.JUMLAH = dataArticle.jumlah!!
                activity.finish()
            }
        )

        rv_list_search_stockcount_detail.layoutManager = LinearLayoutManager(rv_list_search_stockcount_detail.context)
        rv_list_search_stockcount_detail.adapter = StockCountSearchAdapter

        swipe_list_search_stockcount_detail.setOnRefreshListener {
            StockCountSearchAdapter.clearSearch()
            StockCountSearchPresenter.listArticle(id_store, qrcode, artikel_lama, artikel, warna)
        }

        btn_back_search_stockcount_detail.setOnClickListener {
            val intent = Intent(activity, StockCountDetailActivity::class.java)
            startActivity(intent)
            activity.finish()
        }

        btn_search_stockcount_detail.setOnClickListener {
            qrcode = edt_qrcode_article_search_stockcount_detail.text.toString()
            artikel = edt_article_search_stockcount_detail.text.toString()
            artikel_lama = edt_article_old_search_stockcount_detail.text.toString()
            warna = edt_color_search_stockcount_detail.text.toString()
            StockCountSearchAdapter.clearSearch()
            StockCountSearchPresenter.listArticle(id_store, qrcode, artikel_lama, artikel, warna)
        }

        // A tap on the right-hand drawable of the QR code field opens the scanner
        edt_qrcode_article_search_stockcount_detail.setOnTouchListener(View.OnTouchListener { _, event ->
            val drawableRight = 2
            if (event.action == MotionEvent.ACTION_UP) {
                // Index 2 of compoundDrawables is the right drawable. A release at or past the
                // right edge minus that icon's width counts as a tap on it; for example, with
                // right 900 and width 60, any rawX from 840 up.
                if (event.rawX >= (edt_qrcode_article_search_stockcount_detail.right - edt_qrcode_article_search_stockcount_detail.compoundDrawables[
                        drawableRight].bounds.width())) {
                    val intent = Intent(activity, QRStockcountSearchActivity::class.java)
                    startActivity(intent)
                    activity.finish()
                }
            }
            // Returning false leaves the touch unconsumed, so the field still takes focus and
            // places the cursor.
            false
        })

        edt_color_search_stockcount_detail.setOnKeyListener(View.OnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                activity.hideSoftKeyboard()
                return@OnKeyListener true
            }
            false
        })
    }

    override fun onLoadingArticle(loading: Boolean) {
        // The swipe layout's spinner also shows progress for searches started by the button.
        when{
            loading -> swipe_list_search_stockcount_detail.isRefreshing = true
            !loading -> swipe_list_search_stockcount_detail.isRefreshing = false
        }
    }

    override fun onResultArticle(responseArticleList: ResponseArticleList) {
        val responseData = responseArticleList.dataArticle
        StockCountSearchAdapter.updateSearch(responseData)
    }

    /**
     * currentFocus is null when no view has focus, and a null token is then passed.
     */
    fun Activity.hideSoftKeyboard() {
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(currentFocus?.windowToken, 0)
    }

}
