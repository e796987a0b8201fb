/*
 * Covers the return-and-exchange flow: looking up a sale number, picking a sold line and then a
 * replacement, the cart of paired rows with removal and clearing, and the final purchase with its
 * printed slip. Cart rows live in the fake server's retur_temp array. The sale number lives both
 * in shared preferences and in a package-level variable that is reset before each test. The cart
 * helper fills that state through the return API directly, and retur() opens the cart screen and
 * waits until it shows what the server holds.
 */
package com.jalleza.pos.activity.retur

import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalleza.pos.AppTestBase
import com.jalleza.pos.R
import com.jalleza.pos.activity.print.PrintStruckReturActivity
import com.jalleza.pos.activity.retur.article_change.ArticleChangeActivity
import com.jalleza.pos.activity.retur.article_retur.ArticleReturActivity
import com.jalleza.pos.data.database.SharedPreference
import com.jalleza.pos.rest.Retro
import com.jalleza.pos.rest.retur.ReturApi
import com.jalleza.pos.rest.retur.ReturRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ReturActivityTest : AppTestBase() {

    /** A fresh process: the screen's file-level sale number starts as "nothing". */
    @Before
    fun freshProcess() {
        // The variable is declared at package level, so it keeps its value across tests in one JVM
        // unless set back here.
        nomor_transaksi_retur = "nothing"
        session()
    }

    private fun rows(rv: RecyclerView): List<View> {
        // Measured and laid out so the RecyclerView creates its row views before they are read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun texts(rv: RecyclerView, id: Int) = rows(rv).map { it.findViewById<TextView>(id).text.toString() }

    private fun text(a: android.app.Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun enter(a: android.app.Activity, saleNo: String) {
        val edt = a.findViewById<EditText>(R.id.edt_search_retur)
        edt.setText(saleNo)
        edt.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
    }

    private fun retur(): ReturActivity {
        val a = start(ReturActivity::class.java)
        val rows = server.db.getAsJsonArray("retur_temp")
        // Only rows with positive jumlah count as items. A pair stores the returned line as -1 and
        // the replacement as 1, so one pair shows 2 rows and "1 Item(s)".
        val items = rows.count { it.asJsonObject.get("jumlah").asInt > 0 }
        waitFor("cart") { a.findViewById<RecyclerView>(R.id.rv_list_retur).adapter!!.itemCount == rows.size() && text(a, R.id.tv_total_item_retur) == "$items Item(s)" }
        return a
    }

    /** Pairs in the return cart of sale TRX-0001, as the exchange screen adds them, and the sale number it leaves in the prefs. */
    private fun cart(vararg pairs: Pair<String, String>) {
        val api = Retro().getRetroClientInstance().create(ReturApi::class.java)
        for ((nota, change) in pairs) api.returAddTemp(ReturRequest().apply {
            id_store = "1"; id_user = "1"; nomor_transaksi_retur = "TRX-0001"; id_nota_retur = nota
            // Nota "1" is the sale's KMJ001 size M line and any other value the CLN002 size 30
            // line; change is the replacement's code.
            qrcode_retur = if (nota == "1") "KMJ001-PTH-M" else "CLN002-HTM-30"; qrcode_change = change
        }).execute()
        SharedPreference(context).save("nomor_transaksi_retur", "TRX-0001")
    }

    @Test
    fun buildsExchangeFromSaleLine() {
        val retur = start(ReturActivity::class.java)
        enter(retur, "TRX-0001")
        // The sale check is asynchronous, so the line-picking screen appears only after the lookup
        // answers.
        waitFor("sale check") { shadowOf(retur).peekNextStartedActivity() != null }
        val lines = follow(retur) as ArticleReturActivity
        val lineList = lines.findViewById<RecyclerView>(R.id.rv_list_article_retur)
        waitFor("sale lines") { lineList.adapter!!.itemCount == 2 }
        assertEquals(listOf("KMJ001 (M) PUTIH ", "CLN002 (30) HITAM "), texts(lineList, R.id.tv_title_article_search_pos))
        // The CLN002 line was sold twice at 200.000 each, the same figures as the detail report's
        // 2 x 200000.
        assertEquals("Jumlah: 2 | Rp. 200.000", texts(lineList, R.id.tv_stock_article_search_pos)[1])

        rows(lineList)[0].findViewById<Button>(R.id.btn_add_search_pos).performClick()
        val change = follow(lines) as ArticleChangeActivity
        val changeList = change.findViewById<RecyclerView>(R.id.rv_list_article_change)
        waitFor("replacements") { changeList.adapter!!.itemCount == 3 }
        // The replacements are every size of the returned article in its colour, including the
        // returned size M itself.
        assertEquals(listOf("KMJ001 (S) PUTIH ", "KMJ001 (M) PUTIH ", "KMJ001 (L) PUTIH "), texts(changeList, R.id.tv_title_article_search_pos))
        assertEquals("Stock: 3 | Rp. 150.000", texts(changeList, R.id.tv_stock_article_search_pos)[2])
        // The filter matches the lowercase "biru" to BIRU and narrows the list to a single variant
        // in another colour.
        change.findViewById<EditText>(R.id.edt_color_article_change).setText("biru")
        change.findViewById<View>(R.id.btn_search_article_change).performClick()
        waitFor("colour filter") { changeList.adapter!!.itemCount == 1 }
        assertEquals(listOf("KMJ001 (M) BIRU "), texts(changeList, R.id.tv_title_article_search_pos))

        rows(changeList)[0].findViewById<Button>(R.id.btn_add_search_pos).performClick()
        waitFor("pair added") { shadowOf(change).peekNextStartedActivity() != null }
        val cart = follow(change) as ReturActivity
        val cartList = cart.findViewById<RecyclerView>(R.id.rv_list_retur)
        // One pair makes 2 rows but only 1 item, as counted in retur().
        waitFor("cart") { cartList.adapter!!.itemCount == 2 && text(cart, R.id.tv_total_item_retur) == "1 Item(s)" }
        assertEquals("Nomor Transaksi : TRX-0001", text(cart, R.id.edt_nomor_transaksi_retur))
        assertEquals(listOf("KMJ001 (M)", "KMJ001 (M)"), texts(cartList, R.id.tv_article_size_pos))
        assertEquals(listOf("PUTIH", "BIRU"), texts(cartList, R.id.tv_color_pos))
        assertEquals(listOf("-1 x 150.000", "1 x 150.000"), texts(cartList, R.id.tv_qty_price_pos))
        // The returned line's -150.000 and the replacement's 150.000 cancel out, so every total is
        // 0.
        assertEquals(listOf("0", "(0)", "0"), listOf(R.id.tv_sub_total_retur, R.id.tv_diskon_total_retur, R.id.tv_grand_total_retur).map { text(cart, it) })
    }

    @Test
    fun longPressRemovesPairAndClearEmptiesCart() {
        // Two pairs give four rows, each pair being a returned line and its replacement.
        cart("1" to "KMJ001-PTH-L", "2" to "CLN002-HTM-32")
        val a = retur()
        val list = a.findViewById<RecyclerView>(R.id.rv_list_retur)
        assertEquals(4, list.adapter!!.itemCount)

        // A long press on the first returned row removes its whole pair, leaving the two rows of
        // the CLN002 pair.
        rows(list)[0].findViewById<View>(R.id.card_list_pos).performLongClick()
        waitFor("pair removed") { list.adapter!!.itemCount == 2 && text(a, R.id.tv_total_item_retur) == "1 Item(s)" }
        assertEquals(listOf("CLN002 (30)", "CLN002 (32)"), texts(list, R.id.tv_article_size_pos))

        // Clearing empties the server cart, the shown sale number and the saved preference.
        a.findViewById<View>(R.id.fab_clear_retur).performClick()
        waitFor("cart cleared") { list.adapter!!.itemCount == 0 && text(a, R.id.tv_total_item_retur) == "0 Item(s)" }
        assertEquals(0, server.db.getAsJsonArray("retur_temp").size())
        assertEquals("", text(a, R.id.edt_nomor_transaksi_retur))
        assertNull(SharedPreference(context).getValueString("nomor_transaksi_retur"))
    }

    @Test
    fun finishesEvenExchangeAndPrintsSlip() {
        cart("1" to "KMJ001-PTH-L")
        val a = retur()
        // Both lines cost 150.000, so the exchange is even and buying is allowed.
        a.findViewById<View>(R.id.btn_buy_retur).performClick()
        waitFor("return recorded") { shadowOf(a).peekNextStartedActivity() != null }
        val ret = server.db.getAsJsonArray("returns")[0].asJsonObject
        assertEquals("TRX-0001", ret.get("nomor_transaksi_retur").asString)
        // Buying records the return, empties the temp cart and finishes the screen before the slip
        // screen opens.
        assertEquals(0, server.db.getAsJsonArray("retur_temp").size())
        assertTrue(a.isFinishing)

        val slip = follow(a) as PrintStruckReturActivity
        val no = ret.get("nomor_transaksi").asString
        assertEquals(no, text(slip, R.id.no_struck))
        val p = printed()
        // The slip uses comma separators and an uppercase X and shows a sub-total of 0 for the
        // even exchange. The return gets its own number, with the sale as its reference.
        for (line in listOf("RETUR", "No #      : $no", "Ref. No # : TRX-0001", "KMJ001 (M) PUTIH", "-1 X 150,000", "KMJ001 (L) PUTIH",
                "SUB TOTAL      :            Rp 0", "TOTAL ITEM     : 1 Item(s)"))
            assertTrue("slip lacks <$line>:\n$p", p.contains(line))
    }

    @Test
    fun saleNumberIsCheckedAndMustMatchTheCart() {
        val a = start(ReturActivity::class.java)
        // An unknown sale number shows the invalid-number toast and opens no screen.
        assertEquals("Nomor Transaksi Retur Tidak Valid !", toastAfter { enter(a, "TRX-9999") })
        assertNull(shadowOf(a).peekNextStartedActivity())

        cart("1" to "KMJ001-PTH-L")
        val b = retur()
        // With a cart already tied to TRX-0001, a different sale number is refused. idle lets the
        // check finish before the toast is read.
        enter(b, "TRX-0002")
        idle()
        assertEquals("Nomor Transaksi Harus Sesuai !", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(b).peekNextStartedActivity())
    }

    @Test
    fun buyRefusesEmptyCartAndDearerExchange() {
        val a = retur()
        a.findViewById<View>(R.id.btn_buy_retur).performClick()
        // The toast is read straight after the tap, without idling.
        assertEquals("List Keranjang Retur Kosong !", ShadowToast.getTextOfLatestToast())

        // The sale's line was sold for less than its replacement costs now.
        server.db.getAsJsonArray("sales")[0].asJsonObject.getAsJsonArray("items")[0].asJsonObject.addProperty("harga_barang", 100000)
        cart("1" to "KMJ001-PTH-L")
        val b = retur()
        // The sold line now costs 100.000 against the replacement's 150.000, so the difference is
        // 150.000 - 100.000 = 50.000.
        assertEquals("50.000", text(b, R.id.tv_sub_total_retur))
        ShadowToast.reset()
        b.findViewById<View>(R.id.btn_buy_retur).performClick()
        idle()
        // A dearer exchange gets the same message as an empty cart. No return is recorded and no
        // screen opens.
        assertEquals("List Keranjang Retur Kosong !", ShadowToast.getTextOfLatestToast())
        assertEquals(0, server.db.getAsJsonArray("returns").size())
        assertNull(shadowOf(b).peekNextStartedActivity())
    }
}
