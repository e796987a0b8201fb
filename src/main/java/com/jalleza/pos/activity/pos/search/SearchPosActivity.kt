/*
 * Searches a store's articles by QR code, article code and color and shows the matches in a list.
 * The filter values live in package-level variables: onStart resets them, takes the QR code from a
 * qrcode_scan intent extra and asks the presenter for a list. The presenter answers through
 * onLoadingArticle and onResultArticle, which drive the refresh spinner and the adapter.
 * initActivity creates that adapter and wires every control, so it must run before any result,
 * refresh or search click arrives.
 */
package com.jalleza.pos.activity.pos.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jalleza.pos.R
import com.jalleza.pos.activity.pos.PosActivity
import com.jalleza.pos.activity.qrcode.QRActivity
import com.jalleza.pos.data.Constant
import com.jalleza.pos.data.database.SharedPreference
import com.jalleza.pos.data.model.article.DataArticle
import com.jalleza.pos.data.model.article.ResponseArticleList

/**
 * Package-level filter state read by onStart, the refresh handler and the search button; every
 * load sends all four values together.
 */
var id_store = ""
var qrcode = ""
var artikel = ""
var warna = ""

class SearchPosActivity : AppCompatActivity(), SearchPosContract.View {

    private lateinit var SearchPosPresenter: SearchPosPresenter
    private lateinit var SearchPosAdapter: SearchPosAdapter
    private lateinit var sharedPreference: SharedPreference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_pos)

        SearchPosPresenter = SearchPosPresenter(this)
        sharedPreference = SharedPreference(this)
    }

    override fun onStart() {
        super.onStart()

        // The store id is read again on each start, so later searches and refreshes use the
        // current one.
        id_store = sharedPreference.getValueString("id_store").toString()

        // Filters are cleared on every start, so only a scanned code from the extras carries into
        // the first load.
        qrcode = ""
        artikel = ""
        warna = ""

        if (intent.extras != null) {
            var bundle = intent.extras
            findViewById<EditText>(R.id.edt_qrcode_article_search_pos).setText(bundle?.getString("qrcode_scan"))

            qrcode = bundle?.getString("qrcode_scan").toString()
        }

        SearchPosPresenter.listArticle(id_store, qrcode, artikel, warna)
    }

    /**
     * Back opens PosActivity anew and closes this screen instead of returning to whatever lies
     * below it in the task.
     */
    override fun onBackPressed() {
        val intent = Intent(this, PosActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun initActivity() {
        // Picking a row copies the chosen article into the shared Constant fields and closes this
        // screen, so the screen it returns to can read the selection from there.
        SearchPosAdapter = SearchPosAdapter(this,
            arrayListOf()) {
                dataArticle: DataArticle, position: Int, type: String ->

            Constant.QRCODE = dataArticle.qrcode!!
            Constant.NOMOR_BARU = dataArticle.nomor_baru!!
            Constant.SGROUP = dataArticle.sGroup!!
            Constant.WARNA = dataArticle.warna!!
            Constant.UKURAN = dataArticle.ukuran!!
            Constant.GAMBAR_NAMA = dataArticle.gambar_nama!!
            Constant.JUMLAH = dataArticle.jumlah!!

            finish()
        }

        findViewById<RecyclerView>(R.id.rv_list_search_pos).apply {
            layoutManager = LinearLayoutManager(this.context)
            adapter = SearchPosAdapter
        }

        // Pull to refresh empties the list first, then reloads with the last filters the search
        // button stored, not with whatever is typed now.
        findViewById<SwipeRefreshLayout>(R.id.swipe_list_search_pos).setOnRefreshListener {
            SearchPosAdapter.clearSearchPos()
            SearchPosPresenter.listArticle(id_store, qrcode, artikel, warna)
        }

        findViewById<ImageView>(R.id.btn_back_search_pos).setOnClickListener {
            val intent = Intent(this, PosActivity::class.java)
            startActivity(intent)
            finish()
        }

        // Only this button copies the three fields into the shared filters, so edited text takes
        // effect on search and not on refresh.
        findViewById<Button>(R.id.btn_search_pos).setOnClickListener {
            qrcode = findViewById<EditText>(R.id.edt_qrcode_article_search_pos).text.toString()
            artikel = findViewById<EditText>(R.id.edt_article_code_search_pos).text.toString()
            warna = findViewById<EditText>(R.id.edt_color_search_pos).text.toString()

            SearchPosAdapter.clearSearchPos()
            SearchPosPresenter.listArticle(id_store, qrcode, artikel, warna)
        }

        // Tapping the right-hand drawable of the QR code field opens the scanner
        findViewById<EditText>(R.id.edt_qrcode_article_search_pos).setOnTouchListener(View.OnTouchListener{ _, event ->
            val DRAWABLE_RIGHT = 2
            if (event.action == MotionEvent.ACTION_UP) {
                // Index 2 of compoundDrawables is the right drawable; a release within its width
                // of the field's right edge counts as a tap on it, e.g. right 600 and width 48
                // opens the scanner for x from 552 upward.
                if (event.rawX >= findViewById<EditText>(R.id.edt_qrcode_article_search_pos).right - findViewById<EditText>(R.id.edt_qrcode_article_search_pos).compoundDrawables[DRAWABLE_RIGHT]!!.bounds.width()) {
                    val intent = Intent(this, QRActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
            // Returning false lets the field still handle the touch, so focus and cursor placement
            // keep working.
            return@OnTouchListener false
        })

        // Enter on the color field only hides the keyboard and consumes the key; it does not start
        // a search, and all other keys pass through.
        findViewById<EditText>(R.id.edt_color_search_pos).setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                hideSoftKeyboard()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
    }

    override fun onLoadingArticle(loading: Boolean) {
        if (loading) {
            findViewById<SwipeRefreshLayout>(R.id.swipe_list_search_pos).isRefreshing = true
        } else if (!loading) {
            findViewById<SwipeRefreshLayout>(R.id.swipe_list_search_pos).isRefreshing = false
        }
    }

    /**
     * Replaces the whole list with the response's articles, dropping any earlier rows.
     */
    override fun onResultArticle(responseArticleList: ResponseArticleList) {
        val dataArticle = responseArticleList.dataArticle
        SearchPosAdapter.updateSearchPos(dataArticle)
    }

    /**
     * With nothing focused the window token is null; flag 0 asks for no special hide behaviour.
     */
    fun Activity.hideSoftKeyboard() {
        val inputMethodManager =
            getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager

        inputMethodManager.hideSoftInputFromWindow(
            currentFocus?.windowToken,
            0
        )
    }
}
