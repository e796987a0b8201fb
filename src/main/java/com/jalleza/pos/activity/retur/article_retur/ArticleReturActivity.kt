/*
 * Shows the articles of one return transaction in a refreshable list and lets the user go back to
 * the return screen. Creating the presenter in onCreate makes it call initActivity, which builds
 * the adapter and wires up the list, the refresh gesture and the back button. onStart then asks
 * the presenter to load articles for the transaction number, and the presenter reports back
 * through onLoadingArticleRetur and onResultArticleRetur. The transaction number is kept in a
 * top-level variable, so it persists across instances of this screen within the process.
 */
package com.jalleza.pos.activity.retur.article_retur

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jalleza.pos.R
import com.jalleza.pos.activity.retur.ReturActivity
import com.jalleza.pos.data.Constant
import com.jalleza.pos.data.database.SharedPreference
import com.jalleza.pos.data.model.article_retur.ResponseArticleRetur

private var id_store = ""
private var qrcode = ""
private var artikel = ""
private var warna = ""
/**
 * Top-level, so a value set by one instance is still seen by the next one; onStart only overwrites
 * it when the launching intent carries extras.
 */
var nomor_transaksi_retur = ""

class ArticleReturActivity : AppCompatActivity(), ArticleReturContract.View {

    private lateinit var ArticleReturPresenter: ArticleReturPresenter
    private lateinit var ArticleReturAdapter: ArticleReturAdapter
    private var sharedPreference: SharedPreference? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_retur)
        // Must follow setContentView, because the presenter's constructor calls initActivity,
        // which looks up views in this layout.
        ArticleReturPresenter = ArticleReturPresenter(this)
        sharedPreference = SharedPreference(this)
    }

    override fun onStart() {
        super.onStart()

        if (intent.extras != null) {
            val extras = intent.extras
            // If the extras lack this key, toString on the null result stores the text "null", and
            // that text is then sent as the transaction number.
            nomor_transaksi_retur = extras?.getString("nomor_transaksi_retur").toString()
        }

        // Runs on every start, so coming back to this screen reloads the list.
        ArticleReturPresenter.listArticleRetur(nomor_transaksi_retur)
    }

    override fun onBackPressed() {
        val intent = Intent(this, ReturActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun initActivity() {
        ArticleReturAdapter = ArticleReturAdapter(
            this,
            dataArticle = ArrayList()

        ) { dataArticle, _, _ ->
            Constant.QRCODE = dataArticle.qrcode!!
            Constant.NOMOR_BARU = dataArticle.nomor_baru!!
            Constant.SGROUP = dataArticle.sGroup!!
            Constant.WARNA = dataArticle.warna!!
            Constant.UKURAN = dataArticle.ukuran!!
            Constant.GAMBAR_NAMA = dataArticle.gambar_nama!!
            Constant.JUMLAH = dataArticle.jumlah!!
            Constant.ID_NOTA = dataArticle.id_nota!!
            Constant.NOMOR_TRANSAKSI = dataArticle.nomor_transaksi!!

            finish()
        }

        val rv_list_article_retur = findViewById<RecyclerView>(R.id.rv_list_article_retur)
        rv_list_article_retur.layoutManager = LinearLayoutManager(rv_list_article_retur.context)
        rv_list_article_retur.adapter = ArticleReturAdapter

        findViewById<SwipeRefreshLayout>(R.id.swipe_list_article_retur).setOnRefreshListener {
            ArticleReturAdapter.clearArticleRetur()
            ArticleReturPresenter.listArticleRetur(nomor_transaksi_retur)
        }

        findViewById<ImageView>(R.id.btn_back_article_retur).setOnClickListener {
            val intent = Intent(this, ReturActivity::class.java)
            startActivity(intent)
            finish()
        }
    }


    override fun onResultArticleRetur(responseArticleRetur: ResponseArticleRetur) {
        val dataArticle = responseArticleRetur.dataArticle
        ArticleReturAdapter.updateArticleRetur(dataArticle)
    }

    override fun onLoadingArticleRetur(loading: Boolean) {
        if (loading) {
            findViewById<SwipeRefreshLayout>(R.id.swipe_list_article_retur).isRefreshing = true
        } else if (!loading) {
            findViewById<SwipeRefreshLayout>(R.id.swipe_list_article_retur).isRefreshing = false
        }
    }
}
