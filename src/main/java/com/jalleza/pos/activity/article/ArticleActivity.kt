/*
 * Shows a searchable, pull-to-refresh list of articles for the store id saved in shared
 * preferences, and hands a chosen article back through fields on Constant. Constructing
 * ArticlePresenter in onCreate calls back into initActivity, which builds the adapter and wires
 * the listeners. Each onStart, refresh or search calls listArticle with the store id and three
 * filter strings. The presenter then drives onLoadingArticle and onResultArticle. The filters are
 * file-level variables, so every instance of this activity shares them.
 */
package com.jalleza.pos.activity.article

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
import com.jalleza.pos.activity.qrcode.QRActivity
import com.jalleza.pos.data.Constant
import com.jalleza.pos.data.database.SharedPreference
import com.jalleza.pos.data.model.article.ResponseArticleList
import kotlinx.android.synthetic.main.activity_article.*

private var id_store = ""
/**
 * These filters and id_store are top-level, so they outlive a single activity instance; this is
 * why onStart resets them.
 */
private var qrcode = ""
private var artikel = ""
private var warna = ""

class ArticleActivity : AppCompatActivity(), ArticleContract.View {

    private lateinit var ArticleAdapter: ArticleAdapter
    private lateinit var ArticlePresenter: ArticlePresenter
    private lateinit var sharedPreference: SharedPreference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article)
        // The presenter's init calls initActivity at once, so the adapter and listeners exist
        // after this line while sharedPreference is still unset; if initActivity ever reads
        // sharedPreference, the next line must move above this one.
        ArticlePresenter = ArticlePresenter(this)
        sharedPreference = SharedPreference(this)
    }

    override fun onStart() {
        super.onStart()
        id_store = sharedPreference.getValueString("id_store").toString()
        // This clears filters left from an earlier search or instance, so only a scanned code from
        // the launching intent applies; with no extras all three stay empty.
        qrcode = ""
        artikel = ""
        warna = ""
        if (intent.extras != null) {
            val bundle = intent.extras
            edt_qrcode_article.setText(bundle?.getString("qrcode_scan"))
            qrcode = bundle?.getString("qrcode_scan").toString()
        }
        ArticlePresenter.listArticle(id_store, qrcode, artikel, warna)
    }

    override fun onBackPressed() {
        finish()
    }

    override fun initActivity() {
        // When it is invoked with an article, this copies that article's fields into Constant and
        // closes the screen, so the caller reads the selection from there; each !! throws if that
        // field is null, and the position and string arguments are ignored.
        ArticleAdapter = ArticleAdapter(this, arrayListOf()) { dataArticle, _, _ ->
            Constant.QRCODE = dataArticle.qrcode!!
            Constant.NOMOR_BARU = dataArticle.nomor_baru!!
            Constant.SGROUP = dataArticle.sGroup!!
            Constant.WARNA = dataArticle.warna!!
            Constant.UKURAN = dataArticle.ukuran!!
            Constant.GAMBAR_NAMA = dataArticle.gambar_nama!!
            Constant.JUMLAH = dataArticle.jumlah!!
            finish()
        }

        rv_list_article.layoutManager = LinearLayoutManager(rv_list_article.context)
        rv_list_article.adapter = ArticleAdapter
        val activity = this

        swipe_list_article.setOnRefreshListener {
            // Clearing before the request means a failed request leaves the list empty rather than
            // stale, since onFailure only stops the spinner.
            ArticleAdapter.clearArticle()
            ArticlePresenter.listArticle(id_store, qrcode, artikel, warna)
        }

        btn_back_article.setOnClickListener {
            activity.finish()
        }

        btn_search_article.setOnClickListener {
            // Search reads all three filters from the fields and overwrites the shared values, so
            // later refreshes reuse them.
            qrcode = edt_qrcode_article.text.toString()
            artikel = edt_article_code.text.toString()
            warna = edt_color_article.text.toString()
            ArticleAdapter.clearArticle()
            ArticlePresenter.listArticle(id_store, qrcode, artikel, warna)
        }

        // Tapping the right-hand drawable of the QR code field opens the scanner
        edt_qrcode_article.setOnTouchListener(View.OnTouchListener { v, event ->
            val DRAWABLE_RIGHT = 2
            // Index 2 of compoundDrawables is the right-hand drawable; a release whose raw X lies
            // within that drawable's width of the field's right edge counts as a tap on the icon.
            if(event.action == MotionEvent.ACTION_UP) {
                if(event.rawX >= (edt_qrcode_article.right - edt_qrcode_article.compoundDrawables[DRAWABLE_RIGHT].bounds.width())) {
                    val intent = Intent(activity, QRActivity::class.java)
                    activity.startActivity(intent)
                    // This activity finishes after starting the scanner instead of staying on the
                    // back stack.
                    activity.finish()
                }
            }
            // Returning false lets the field still process the touch itself.
            false
        })

        edt_color_article.setOnKeyListener ( object:View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                // Enter on the color field only hides the keyboard and consumes the key; it does
                // not start a search.
                if ((event.action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    hideSoftKeyboard()
                    return true
                }
                return false
            }
        })
    }

    override fun onLoadingArticle(loading: Boolean) {
        if (loading) swipe_list_article.isRefreshing = true
        else if (!loading) swipe_list_article.isRefreshing = false
    }

    override fun onResultArticle(responseArticleList: ResponseArticleList) {
        val dataArticle = responseArticleList.dataArticle
        // This replaces the whole list with the response's items.
        ArticleAdapter.updateArticle(dataArticle)
    }

    /**
     * Being an Activity extension declared inside the class, it can only be called from this
     * class; it hides the keyboard for whichever view currently has focus.
     */
    fun Activity.hideSoftKeyboard(){
        (getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(currentFocus?.windowToken,0)
    }
}
