/*
 * Robolectric tests of the article lookup screen. They cover reaching it from the home menu and
 * filtering store stock by QR code, article code and colour. They also cover filling the QR filter
 * from a scan and the scanner's view after the camera prompt.
 */
package com.jalleza.pos.activity.article

import android.Manifest
import android.content.pm.PackageManager
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.jalleza.pos.AppTestBase
import com.jalleza.pos.R
import com.jalleza.pos.activity.home.MainActivity
import com.jalleza.pos.activity.qrcode.QRActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

/**
 * A tall window keeps every row of a result laid out at once, so the child count can reach the
 * adapter's item count.
 */
@Config(qualifiers = "w360dp-h1200dp")
class ArticleActivityTest : AppTestBase() {

    /** The rows the list shows once the backend has answered. */
    private fun ArticleActivity.rows(): List<String> {
        val list = findViewById<RecyclerView>(R.id.rv_list_article)
        // Both the refresh spinner and the row count are awaited, because a finished request whose
        // rows are not yet laid out would return a short list.
        waitFor("articles") { !findViewById<SwipeRefreshLayout>(R.id.swipe_list_article).isRefreshing && list.childCount == list.adapter!!.itemCount }
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            // Each row reads as its title plus "/ " plus the stock text. The title brings its own
            // space before the slash.
            it.findViewById<TextView>(R.id.tv_title_article).text.toString() + "/ " + it.findViewById<TextView>(R.id.tv_stock_article).text
        }
    }

    private fun ArticleActivity.search(qrcode: String, article: String, colour: String): List<String> {
        findViewById<EditText>(R.id.edt_qrcode_article).setText(qrcode)
        findViewById<EditText>(R.id.edt_article_code).setText(article)
        findViewById<EditText>(R.id.edt_color_article).setText(colour)
        findViewById<View>(R.id.btn_search_article).performClick()
        return rows()
    }

    @Test
    fun lookupFromTheMenuListsTheStoresStockByTheFilters() {
        session()
        val home = start(MainActivity::class.java)
        val menu = home.findViewById<RecyclerView>(R.id.rv_menu)
        waitFor("menu") { menu.childCount > 0 }
        (0 until menu.childCount).map { menu.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_title_menu).text == "Artikel" }
            .findViewById<View>(R.id.icon_coloumn).performClick()
        val articles = follow(home) as ArticleActivity
        assertEquals(7, articles.rows().size)
        assertEquals(listOf("KMJ001 (S) PUTIH / Stok: 5 | Rp. 150.000", "KMJ001 (M) PUTIH / Stok: 4 | Rp. 150.000",
            "KMJ001 (L) PUTIH / Stok: 3 | Rp. 150.000", "KMJ001 (M) BIRU / Stok: 2 | Rp. 150.000"), articles.search("", "KMJ001", ""))
        // Matching ignores case here: the lowercase article code and colour still find the KMJ001
        // BIRU row.
        assertEquals(listOf("KMJ001 (M) BIRU / Stok: 2 | Rp. 150.000"), articles.search("", "kmj001", "biru"))
        assertEquals(listOf("CLN002 (32) HITAM / Stok: 1 | Rp. 200.000"), articles.search("CLN002-HTM-32", "", ""))
        assertEquals(emptyList<String>(), articles.search("JKT004-HJU-L", "", ""))
    }

    @Test
    fun theQrIconsScanFillsTheQrcodeFilter() {
        session()
        val field = start(ArticleActivity::class.java).findViewById<EditText>(R.id.edt_qrcode_article)
        // An ACTION_UP just inside the field's right edge lands on its trailing QR icon, which
        // opens the scanner.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.right - 1f, 10f, 0))
        val qr = follow(field.context as ArticleActivity) as QRActivity
        qr.handleResult(Result("CLN002-HTM-30", null, null, BarcodeFormat.QR_CODE))
        // After a scan, the scanner starts the article screen again with the code. That screen
        // fills the filter and lists the match.
        val articles = follow(qr) as ArticleActivity
        assertEquals("CLN002-HTM-30", articles.findViewById<EditText>(R.id.edt_qrcode_article).text.toString())
        assertEquals(listOf("CLN002 (30) HITAM / Stok: 6 | Rp. 200.000"), articles.rows())
    }

    @Test
    fun answeringTheCameraPromptLeavesOneScannerView() {
        val qr = start(QRActivity::class.java)
        // Request code 100 with the camera granted stands for the user answering the prompt.
        // Afterwards the frame must hold exactly one scanner view.
        qr.onRequestPermissionsResult(100, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(1, qr.findViewById<FrameLayout>(R.id.frame_layout_camera).childCount)
    }
}
