/*
 * Robolectric tests of the sale flow: the cart of this store and user, adding by scan and by
 * search, removing lines by long press, payment, the recorded sale and its printed receipt, and
 * the refusals and failures. cart writes lines straight into the backend's carts table, and loaded
 * waits until the list and totals agree. pay drives the payment dialog and follows to the receipt
 * screen, whose printout is read from the log.
 */
package com.jalleza.pos.activity.pos

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.jalleza.pos.AppTestBase
import com.jalleza.pos.R
import com.jalleza.pos.activity.home.MainActivity
import com.jalleza.pos.activity.pos.search.SearchPosActivity
import com.jalleza.pos.activity.print.PrintStruckActivity
import com.jalleza.pos.activity.qrcode.QRPosActivity
import com.jalleza.pos.network.ApiService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * A tall window keeps every cart and search row laid out, because the helpers read only laid-out
 * children.
 */
@Config(qualifiers = "w360dp-h1200dp")
class PosActivityTest : AppTestBase() {

    /** Cart lines of kasir1 at store 1 (and one of kasir2 at store 2), as the backend keeps them. */
    private fun cart(vararg lines: Pair<String, Int>) {
        // Each line copies price and discount from the article with that QR code, so totals follow
        // the seeded prices; the ids count up from 500.
        val carts = server.db.getAsJsonArray("carts")
        lines.forEachIndexed { i, (qrcode, qty) ->
            val a = server.db.getAsJsonArray("articles").map { it.asJsonObject }.first { it["qrcode"].asString == qrcode }
            carts.add(JsonObject().apply {
                addProperty("id_penjualan", "${500 + i}"); addProperty("id_store", "1"); addProperty("id_user", "1")
                addProperty("qrcode", qrcode); addProperty("jumlah", qty)
                addProperty("harga_barang", a["harga"].asLong); addProperty("diskon", a["diskon"].asLong)
            })
        }
        // A line of another user and store is added on every call, so screens showing the
        // session's cart must leave it out.
        carts.add(JsonObject().apply {
            addProperty("id_penjualan", "599"); addProperty("id_store", "2"); addProperty("id_user", "2")
            addProperty("qrcode", "KAOS003-MRH-L"); addProperty("jumlah", 1); addProperty("harga_barang", 85000); addProperty("diskon", 0)
        })
    }

    /** The home menu, then its "Penjualan" tile. */
    private fun openPos(items: String): PosActivity {
        session()
        val home = start(MainActivity::class.java)
        val menu = home.findViewById<RecyclerView>(R.id.rv_menu)
        waitFor("menu") { menu.childCount > 0 }
        (0 until menu.childCount).map { menu.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_title_menu).text == "Penjualan" }
            .findViewById<View>(R.id.icon_coloumn).performClick()
        return loaded(follow(home), items)
    }

    /** Waits until the cart list has come and the totals show [items]. */
    private fun loaded(pos: Activity, items: String): PosActivity {
        val list = pos.findViewById<RecyclerView>(R.id.rv_list_pos)
        // Matching the item count text as well makes sure the totals shown belong to the same load
        // as the rows.
        waitFor("cart") { !pos.findViewById<SwipeRefreshLayout>(R.id.swipe_list_pos).isRefreshing &&
            list.childCount == list.adapter!!.itemCount && pos.text(R.id.tv_total_item_pos) == items }
        return pos as PosActivity
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.rows(rv: Int) = findViewById<RecyclerView>(rv).let { v -> (0 until v.childCount).map { v.getChildAt(it) } }

    /**
     * Each cart row reads as article and size, colour, quantity times price, unit price, discount
     * in brackets and line total, joined by " | ".
     */
    private fun PosActivity.lines() = rows(R.id.rv_list_pos).map { r ->
        listOf(R.id.tv_article_size_pos, R.id.tv_color_pos, R.id.tv_qty_price_pos, R.id.tv_list_price, R.id.tv_list_discount, R.id.tv_list_grand_total)
            .joinToString(" | ") { r.findViewById<TextView>(it).text }
    }

    private fun PosActivity.totals() =
        listOf(R.id.tv_sub_total_pos, R.id.tv_diskon_total_pos, R.id.tv_grand_total_pos, R.id.tv_total_item_pos).map { text(it) }

    /**
     * Feeds a decoded QR result straight to the scanner, as if the camera had read the code.
     */
    private fun scan(qr: QRPosActivity, code: String) = qr.handleResult(Result(code, null, null, BarcodeFormat.QR_CODE))

    @Test
    fun cartShowsTheLinesAndTotalsOfThisStoreAndUser() {
        cart("KMJ001-PTH-M" to 2, "CLN002-HTM-30" to 1)
        val pos = openPos("3 Item(s)")
        // A line total subtracts the discount from quantity times price: 2 x 150.000 with 30.000
        // off gives 270.000.
        assertEquals(listOf(
            "KMJ001 (M) | PUTIH | 2 x 150.000 | 150.000 | (30.000) | 270.000",
            "CLN002 (30) | HITAM | 1 x 200.000 | 200.000 | (0) | 200.000"), pos.lines())
        // The totals sum the lines: 300.000 + 200.000 gives a 500.000 sub total, and less 30.000
        // discount that is 470.000, over 3 items.
        assertEquals(listOf("500.000", "(30.000)", "470.000", "3 Item(s)"), pos.totals())
        // a release build logs no request or response body
        assertEquals(emptyList<String>(), ShadowLog.getLogsForTag("OkHttp").map { it.msg }.filter { "KMJ001" in it })
    }

    @Test
    fun scanAddsTheCodeToTheCart() {
        val pos = openPos("0 Item(s)")
        // The floating button opens the scanner. A good scan adds the article and finishes the
        // scanner.
        pos.findViewById<View>(R.id.fab_pos).performClick()
        val qr = follow(pos) as QRPosActivity
        scan(qr, "KMJ001-PTH-S")
        waitFor("back to the cart") { qr.isFinishing }
        // The cart screen started by the scanner must reload and show the new line with its 15.000
        // discount.
        val cart = loaded(follow(qr), "1 Item(s)")
        assertEquals(listOf("KMJ001 (S) | PUTIH | 1 x 150.000 | 150.000 | (15.000) | 135.000"), cart.lines())
        assertEquals(listOf("150.000", "(15.000)", "135.000", "1 Item(s)"), cart.totals())
    }

    @Test
    fun anUnknownOrSoldOutCodeShowsTheBackendsMessageAndScanningGoesOn() {
        session()
        val qr = start(QRPosActivity::class.java)
        assertEquals("Artikel XYZ-404 tidak ditemukan", toastAfter { scan(qr, "XYZ-404") })
        assertEquals("Stok artikel KAOS003-MRH-M habis", toastAfter { scan(qr, "KAOS003-MRH-M") })
        // Both refusals leave the scanner open and add nothing to the carts table, and a later
        // valid scan still adds and finishes.
        assertFalse(qr.isFinishing)
        assertNull(shadowOf(qr).peekNextStartedActivity())
        assertEquals(0, server.db.getAsJsonArray("carts").size())
        scan(qr, "CLN002-HTM-32")
        waitFor("added") { qr.isFinishing }
        assertEquals(1, server.db.getAsJsonArray("carts").size())
    }

    @Test
    fun searchListsMatchingStockAndItsAddButtonPutsTheArticleInTheCart() {
        val pos = openPos("0 Item(s)")
        val field = pos.findViewById<EditText>(R.id.edt_search_pos)
        field.setText("KMJ001-PTH")
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        val search = follow(pos) as SearchPosActivity
        // The search screen loads its rows by request, so their count is awaited before reading.
        waitFor("search rows") { search.rows(R.id.rv_list_search_pos).size == 3 }
        val rows = search.rows(R.id.rv_list_search_pos)
        // Each title ends with a space of its own, which gives two spaces before the slash.
        assertEquals(listOf("KMJ001 (S) PUTIH  / Stok: 5 | Rp. 150.000", "KMJ001 (M) PUTIH  / Stok: 4 | Rp. 150.000",
            "KMJ001 (L) PUTIH  / Stok: 3 | Rp. 150.000"),
            rows.map { it.findViewById<TextView>(R.id.tv_title_article_search_pos).text.toString() + " / " +
                it.findViewById<TextView>(R.id.tv_stock_article_search_pos).text })
        // Adding the third row, size L, returns to the cart with that single line.
        rows[2].findViewById<Button>(R.id.btn_add_search_pos).performClick()
        waitFor("back to the cart") { search.isFinishing }
        val cart = loaded(follow(search), "1 Item(s)")
        assertEquals(listOf("KMJ001 (L) | PUTIH | 1 x 150.000 | 150.000 | (15.000) | 135.000"), cart.lines())
    }

    @Test
    fun longPressRemovesTheLineOnTheBackendAndTheTotalsDrop() {
        cart("KMJ001-PTH-M" to 2, "CLN002-HTM-30" to 1)
        val pos = openPos("3 Item(s)")
        // A long press on a line's card removes the line on the backend, and then the list and
        // totals reload.
        pos.rows(R.id.rv_list_pos)[0].findViewById<View>(R.id.card_list_pos).performLongClick()
        waitFor("totals") { pos.text(R.id.tv_total_item_pos) == "1 Item(s)" }
        assertEquals(listOf("CLN002 (30) | HITAM | 1 x 200.000 | 200.000 | (0) | 200.000"), pos.lines())
        assertEquals(listOf("200.000", "(0)", "200.000", "1 Item(s)"), pos.totals())
        // Only the pressed line is gone; the other user's line stays on the backend.
        assertEquals(listOf("CLN002-HTM-30", "KAOS003-MRH-L"), server.db.getAsJsonArray("carts").map { it.asJsonObject["qrcode"].asString })
    }

    @Test
    fun twoQuickLongPressesRemoveJustThoseTwoLines() {
        cart("KMJ001-PTH-M" to 2, "CLN002-HTM-30" to 1, "KMJ001-PTH-L" to 1)
        val pos = openPos("4 Item(s)")
        // Holds the backend's live carts array, so its size shows when the backend has handled a
        // delete.
        val carts = server.db.getAsJsonArray("carts")
        pos.rows(R.id.rv_list_pos)[0].findViewById<View>(R.id.card_list_pos).performLongClick()
        // the second press comes while the first reply waits on the main looper
        while (carts.size() == 4) Thread.sleep(10)
        // The extra wait lets the reply reach the main looper, where it sits unprocessed because
        // nothing idles the looper before the second press.
        Thread.sleep(300)
        pos.rows(R.id.rv_list_pos)[1].findViewById<View>(R.id.card_list_pos).performLongClick()
        // Both deletes must land and the list must end with the one line neither press touched.
        // This shows the second press removed the row it was aimed at.
        waitFor("both replies") { carts.size() == 2 && pos.findViewById<RecyclerView>(R.id.rv_list_pos).adapter!!.itemCount == 1 }
        idle()
        assertEquals(listOf("KMJ001 (L) | PUTIH | 1 x 150.000 | 150.000 | (15.000) | 135.000"), pos.lines())
    }

    @Test
    fun aFailedAddToTheCartClosesItsProgressDialog() {
        session()
        // Starting the search screen directly with a qrcode_scan extra skips the cart screen.
        val search = Robolectric.buildActivity(SearchPosActivity::class.java,
            Intent(context, SearchPosActivity::class.java).putExtra("qrcode_scan", "KMJ001-PTH")).setup().get()
        waitFor("search rows") { search.rows(R.id.rv_list_search_pos).size == 3 }
        val add = { search.rows(R.id.rv_list_search_pos)[0].findViewById<Button>(R.id.btn_add_search_pos).performClick(); Unit }
        // Removing the carts table makes the add fail on the backend; only the dialog state is
        // checked here, not the message.
        server.db.remove("carts")
        toastAfter(add)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Port 1 on the loopback refuses connections, so the next add fails in transport and shows
        // the connection message.
        ApiService.BASE_URL = "http://127.0.0.1:1/api/"
        assertEquals("Koneksi Bermasalah", toastAfter(add))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    /** Opens the payment dialog, lets [fill] set it, confirms and follows to the receipt screen. */
    private fun pay(pos: PosActivity, fill: (Dialog) -> Unit): PrintStruckActivity {
        pos.findViewById<View>(R.id.btn_buy_pos).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        fill(dialog)
        dialog.findViewById<Button>(R.id.btn_buy_confirmation_pos_dialog).performClick()
        // The cart screen finishes once the sale is recorded and the receipt screen has been
        // started.
        waitFor("receipt screen") { pos.isFinishing }
        return follow(pos) as PrintStruckActivity
    }

    @Test
    fun payingRecordsTheSalePrintsTheReceiptAndReturnsToAnEmptyCart() {
        cart("KMJ001-PTH-M" to 2, "CLN002-HTM-30" to 1)
        val print = pay(openPos("3 Item(s)")) { dialog ->
            assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.window!!.attributes.width)
            assertEquals("470.000", dialog.findViewById<TextView>(R.id.tv_grand_total_pos_dialog).text.toString())
            // The payment spinner lists exactly the payment string array, and index 1 is recorded
            // as Debit.
            val spinner = dialog.findViewById<Spinner>(R.id.spn_payment_type)
            assertEquals(dialog.context.resources.getStringArray(R.array.payment).toList(),
                (0 until spinner.adapter.count).map { spinner.adapter.getItem(it).toString() })
            spinner.setSelection(1)
            dialog.findViewById<EditText>(R.id.et_no_approval_pos_dialog).setText("APV123")
            dialog.findViewById<EditText>(R.id.et_no_kartu_pos_dialog).setText("4111000011112222")
        }
        // The newest sale row must carry the chosen payment, the approval and card numbers, and
        // the session's store and user.
        val sale = server.db.getAsJsonArray("sales").last().asJsonObject
        assertEquals(listOf("Debit", "APV123", "4111000011112222", "1", "1"),
            listOf("via_pembayaran", "nomor_approval", "nomor_kartu", "id_store", "id_user").map { sale[it].asString })
        // Paying empties this user's cart on the backend, while the other user's line stays.
        assertEquals(listOf("KAOS003-MRH-L"), server.db.getAsJsonArray("carts").map { it.asJsonObject["qrcode"].asString })
        val no = sale["nomor_transaksi"].asString
        assertEquals(no, print.text(R.id.no_struck))
        // The printed text comes from the EscPosPrinter log tag, and the sale number must appear
        // in its No line.
        assertTrue(printed(), printed().contains("No #      : $no\n"))

        print.findViewById<Button>(R.id.btn_back_home).performClick()
        val empty = loaded(follow(print), "0 Item(s)")
        assertEquals(emptyList<String>(), empty.lines())
        assertEquals(listOf("0", "(0)", "0", "0 Item(s)"), empty.totals())
    }

    @Test
    fun theReceiptAndItsReprintShowTheCashierEachLineWithItsDiscountAndTheTotals() {
        cart("KMJ001-PTH-M" to 2, "CLN002-HTM-30" to 1)
        val print = pay(openPos("3 Item(s)")) { it.findViewById<EditText>(R.id.et_no_approval_pos_dialog).setText("-") }
        // The printer line is 32 characters wide, and every receipt row pads to that width.
        val line = "-".repeat(32) + "\n"
        // Printed amounts group thousands with commas, unlike the dots on screen. An item row
        // takes 17 left plus 15 right characters, and a discount row closes its bracket after 31.
        val receipt = "CASHIER   : Ani Kasir\n" + line + "KMJ001 (M) PUTIH\n" + "%-17s%15s\n".format("2 X 150,000", "300,000") +
            "%18s%13s)\n".format("DISC", "(30,000") + "CLN002 (30) HITAM\n" + "%-17s%15s\n".format("1 X 200,000", "200,000") + line +
            "%-15s:%16s\n".format("SUB TOTAL", "Rp 500,000") + "%-15s:%16s\n".format("DISCOUNT TOTAL", "Rp 30,000") +
            "%-15s:%16s\n".format("GRAND TOTAL", "Rp 470,000") + "TOTAL ITEM     : 3 Item(s)\n" + line
        assertTrue(printed(), printed().contains(receipt))
        // Clearing the log first means the second match can only come from the reprint.
        ShadowLog.reset()
        print.findViewById<Button>(R.id.btnPrint).performClick()
        assertTrue(printed(), printed().contains(receipt))
    }

    @Test
    fun buyingAnEmptyCartOrWithoutApprovalNumberIsRefused() {
        val empty = openPos("0 Item(s)")
        // With no lines, the buy button only shows a toast, and no payment dialog opens.
        assertEquals("List Keranjang Kosong !", toastAfter { empty.findViewById<View>(R.id.btn_buy_pos).performClick() })
        assertNull(ShadowDialog.getLatestDialog())

        cart("CLN002-HTM-32" to 1)
        val pos = loaded(start(PosActivity::class.java), "1 Item(s)")
        pos.findViewById<View>(R.id.btn_buy_pos).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Confirming with an empty approval field is refused and changes nothing on the backend:
        // three sales and both cart lines remain.
        assertEquals("Nomor approval kosong !",
            toastAfter { dialog.findViewById<Button>(R.id.btn_buy_confirmation_pos_dialog).performClick() })
        assertEquals(3, server.db.getAsJsonArray("sales").size())
        assertEquals(2, server.db.getAsJsonArray("carts").size())
    }

    @Test
    fun answeringTheCameraPromptLeavesOneScannerView() {
        val qr = start(QRPosActivity::class.java)
        // Request code 100 with the camera granted answers the prompt, and exactly one scanner
        // view must be in the frame afterwards.
        qr.onRequestPermissionsResult(100, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(1, qr.findViewById<FrameLayout>(R.id.frame_layout_camera).childCount)
    }

    @Test
    fun aReceiptThatCannotReachThePrinterSaysSo() {
        cart("CLN002-HTM-32" to 1)
        // The user refused the "Nearby devices" permission, so the printer's name can't be read.
        BluetoothAdapter.getDefaultAdapter().bondedDevices.forEach { shadowOf(it).setShouldThrowSecurityExceptions(true) }
        // With the name unreadable and the permission denied, the sale still completes, but
        // nothing is printed and the toast reports the missing printer.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        pay(openPos("1 Item(s)")) { it.findViewById<EditText>(R.id.et_no_approval_pos_dialog).setText("-") }
        assertEquals("", printed())
        assertEquals("Printer Tidak Ditemukan !", ShadowToast.getTextOfLatestToast())
    }
}
