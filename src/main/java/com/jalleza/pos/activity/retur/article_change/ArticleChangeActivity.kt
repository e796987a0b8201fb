/*
 * Shows the candidate replacement articles for a return and records the one the user picks.
 * onStart reads the return context from SharedPreference into the top-level variables and asks the
 * presenter for articles matching store, article and color. initActivity, which the contract
 * declares, creates the adapter and sets up the listeners. Results come back through
 * onLoadingArticleChange and onResultArticleChange. Tapping an item copies its fields into
 * Constant and closes the screen.
 */
package com.jalleza.pos.activity.retur.article_change

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalleza.pos.R
import com.jalleza.pos.activity.retur.article_retur.ArticleReturActivity
import com.jalleza.pos.data.Constant
import com.jalleza.pos.data.database.SharedPreference
import com.jalleza.pos.data.model.article_change.ResponseArticleChange
import kotlinx.android.synthetic.main.activity_article_change.*

var id_store = ""
/**
 * These top-level variables are shared state for the whole file: onStart sets them, and the
 * refresh and search handlers read them again.
 */
var id_user = ""
var artikel = ""
var warna = ""
var id_nota_retur = ""
var nomor_transaksi_retur = ""
private var qrcode_change = ""
var qrcode_retur = ""

class ArticleChangeActivity : AppCompatActivity(),
    ArticleChangeContract.View{

    /**
     * Assigned only in initActivity, so a result that arrives before initActivity has run would
     * hit an uninitialized lateinit property.
     */
    private lateinit var ArticleChangeAdapter: ArticleChangeAdapter
    private lateinit var ArticleChangePresenter: ArticleChangePresenter
    private lateinit var sharedPreference: SharedPreference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_change)
        ArticleChangePresenter = ArticleChangePresenter(this)
        sharedPreference = SharedPreference(this)
    }

    override fun onStart() {
        super.onStart()
        // onStart runs every time the screen becomes visible again, so these values are re-read
        // from the stored return entries each time.
        id_store = sharedPreference.getValueString("id_store_retur").toString()
        id_user = sharedPreference.getValueString("id_user_retur").toString()
        artikel = sharedPreference.getValueString("artikel_retur").toString()
        // This replaces any color typed into the search field, so a color search does not survive
        // the activity being stopped and started.
        warna = sharedPreference.getValueString("warna_retur").toString()
        id_nota_retur = sharedPreference.getValueString("id_nota_retur").toString()
        nomor_transaksi_retur = sharedPreference.getValueString("nomor_transaksi_retur").toString()
        qrcode_retur = sharedPreference.getValueString("qrcode_retur").toString()
        ArticleChangePresenter.listArticleChange(id_store, artikel,warna)
    }

    override fun onBackPressed() {
        val i = Intent(this, ArticleReturActivity::class.java)
        startActivity(i)
        finish()
    }

    override fun initActivity() {
        // The `!!` on each field throws if the chosen item has a null value. finish() goes back to
        // whatever is beneath this screen, whereas the back paths explicitly start
        // ArticleReturActivity.
        ArticleChangeAdapter = ArticleChangeAdapter(this, ArrayList(), { dataArticleChange, _, _ ->
            Constant.QRCODE = dataArticleChange.qrcode!!
            Constant.NOMOR_BARU = dataArticleChange.nomor_baru!!
            Constant.SGROUP = dataArticleChange.sGroup!!
            Constant.WARNA = dataArticleChange.warna!!
            Constant.UKURAN = dataArticleChange.ukuran!!
            Constant.GAMBAR_NAMA = dataArticleChange.gambar_nama!!
            Constant.JUMLAH = dataArticleChange.jumlah!!
            finish()
        })

        rv_list_article_change.layoutManager = LinearLayoutManager(rv_list_article_change.context)
        rv_list_article_change.adapter = ArticleChangeAdapter
        // Clears the list first and then reloads with the current warna, which may be the color
        // last searched for.
        swipe_list_article_change.setOnRefreshListener {
            ArticleChangeAdapter.clearArticleChange()
            ArticleChangePresenter.listArticleChange(id_store,artikel,warna)
        }

        val activity = this
        btn_back_article_change.setOnClickListener {
            val i = Intent(activity, ArticleReturActivity::class.java)
            startActivity(i)
            activity.finish()
        }

        btn_search_article_change.setOnClickListener {
            // Writing to the shared warna means later pull-to-refresh requests also use the typed
            // color.
            warna = edt_color_article_change.text.toString()
            ArticleChangeAdapter.clearArticleChange()
            ArticleChangePresenter.listArticleChange(id_store, artikel,warna)
            hideSoftKeyboard()
        }

        edt_color_article_change.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (event.action === KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    // Enter only hides the keyboard and consumes the key. It does not start a
                    // search; only the search button does that.
                    KeyEvent.KEYCODE_ENTER -> {
                        hideSoftKeyboard()
                        return@OnKeyListener true
                    }
                    else ->                     // If no match, do nothing
                        return@OnKeyListener false
    }
            }
            // Events that are not ACTION_DOWN, such as the key release, are left unconsumed.
            false
        })

    }



    /**
     * The swipe layout's refresh spinner doubles as the loading indicator.
     */
    override fun onLoadingArticleChange(loading : Boolean) {
        if (loading){
            swipe_list_article_change.isRefreshing = true
        } else if (!loading) {
            swipe_list_article_change.isRefreshing = false
        }
    }

    override fun onResultArticleChange(responseArticleChange: ResponseArticleChange) {
        val dataArticle = responseArticleChange.dataArticle
        ArticleChangeAdapter.updateArticleChange(dataArticle)
    }

    fun hideSoftKeyboard() {
        val inputMethodManager: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
    }

}
