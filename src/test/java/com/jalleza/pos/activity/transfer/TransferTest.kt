/*
 * Covers two transfer flows. One receives an incoming transfer into store stock through
 * TransferReceiptActivity. The other edits an outgoing packing list from
 * TransferPackingListActivity and its detail screen, where scanned articles are added and lines
 * are deleted. The detail and receipt screens keep state in top-level vars, imported here under
 * aliases; those vars outlive a single activity within the test process. So every test resets the
 * detail's scan and search first, and one test also clears the receipt's store. Checks read the
 * backend's packing lists through server.db and stock levels through stock, and wait for lists to
 * stop refreshing before reading rows.
 */
package com.jalleza.pos.activity.transfer

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.jalleza.pos.AppTestBase
import com.jalleza.pos.R
import com.jalleza.pos.activity.qrcode.QRTransferPackingListDetailActivity
import com.jalleza.pos.activity.transfer.packinglist.TransferPackingListActivity
import com.jalleza.pos.activity.transfer.packinglist.detail.TransferPackingListDetailActivity
import com.jalleza.pos.activity.transfer.receipt.TransferReceiptActivity
import com.jalleza.pos.data.Constant
import com.jalleza.pos.network.ApiService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.jalleza.pos.activity.transfer.packinglist.detail.qrcode as scannedCode
import com.jalleza.pos.activity.transfer.packinglist.detail.search_data as searchText
import com.jalleza.pos.activity.transfer.receipt.id_store as receiptStore

class TransferTest : AppTestBase() {

    /** The detail screen keeps its scan and search in file-level vars; a new process starts without them. */
    @Before
    fun freshProcess() {
        scannedCode = ""
        searchText = ""
    }

    /** A finger tap at (x, y) of [v], released there. */
    private fun tap(v: View, x: Float = 5f, y: Float = 5f) {
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // The up event comes 50 ms after the down at the same point, which makes a tap. idle()
        // follows so the work posted by the tap runs before the caller checks anything.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /**
     * Sends only the key-down of Enter, which is what the search fields act on in these tests.
     */
    private fun enter(v: View) = v.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))

    /**
     * Returns the items of the backend packing list numbered no as (id_stock, jumlah) pairs, in
     * stored order. first throws if no list has that number.
     */
    private fun lines(no: String) = server.db.getAsJsonArray("transfer_pls").map { it.asJsonObject }
        .first { it["no_packinglist"].asString == no }.getAsJsonArray("items").map { it.asJsonObject["id_stock"].asString to it.asJsonObject["jumlah"].asInt }

    /**
     * A list counts as loaded once its SwipeRefreshLayout has stopped refreshing.
     */
    private fun loaded(a: Activity, swipe: Int) = waitFor("list") { !a.findViewById<SwipeRefreshLayout>(swipe).isRefreshing }

    /** The store's transfer packing lists: the open TPL-0001 and the shipped TPL-0002. */
    private fun listScreen(): Activity {
        session()
        val list = start(TransferPackingListActivity::class.java)
        val pls = list.findViewById<RecyclerView>(R.id.rv_list_transfer_packinglist)
        waitFor("packing lists") { pls.adapter!!.itemCount == 2 }
        // TPL-0001's 3 matches its lines' quantities, 1 and 2. Only the shipped list carries
        // "Terkirim".
        assertEquals(listOf("OS-0001 | TPL-0001 | 3", "OS-0002 | TPL-0002 | 2 | Terkirim"), rowTexts(pls))
        return list
    }

    /** The detail of the open list after a tap on its row. */
    private fun openDetail(list: Activity = listScreen()): Activity {
        tap(list.findViewById<RecyclerView>(R.id.rv_list_transfer_packinglist).getChildAt(0))
        val detail = follow(list)
        loaded(detail, R.id.swipe_list)
        assertEquals("TPL-0001", detail.findViewById<TextView>(R.id.tv_no_pl).text.toString())
        return detail
    }

    /**
     * Presses the floating button and hands code to the scanner. Callers then wait for the next
     * screen or a toast.
     */
    private fun scan(detail: Activity, code: String): QRTransferPackingListDetailActivity {
        detail.findViewById<View>(R.id.fab).performClick()
        val qr = follow(detail) as QRTransferPackingListDetailActivity
        qr.handleResult(Result(code, null, null, BarcodeFormat.QR_CODE))
        return qr
    }

    @Test
    fun incomingTransferIsReceivedIntoStockAndLeavesTheList() {
        session()
        val receipt = start(TransferReceiptActivity::class.java)
        // The receipt's floating button opens the list of incoming transfers to choose from.
        receipt.findViewById<View>(R.id.fab).performClick()
        val list = follow(receipt)
        val pls = list.findViewById<RecyclerView>(R.id.rv_list)
        waitFor("transfers") { pls.adapter!!.itemCount > 0 }
        assertEquals(listOf("TRF-0001 | 2024-05-05 | Pilih"), rowTexts(pls))

        pls.getChildAt(0).findViewById<View>(R.id.btn_add_packinglist).performClick()
        val chosen = follow(list)
        val lines = chosen.findViewById<RecyclerView>(R.id.rv_list)
        val total = chosen.findViewById<TextView>(R.id.btn_value)
        val button = chosen.findViewById<Button>(R.id.btn_receipt)
        // The total of 3 is the sum of the line quantities, 2 and 1.
        waitFor("lines and total") { lines.adapter!!.itemCount == 2 && total.text.toString() == "3" }
        assertEquals(listOf("KAOS003 (L) | MERAH | Qty: 2", "CLN002 (32) | HITAM | Qty: 1"), rowTexts(lines))
        assertTrue(button.isEnabled)

        // Receiving reports success, empties the lines, sets the total to 0 and disables the
        // button. KAOS003 then has 2 in stock, and CLN002 (32) has 2 after receiving 1.
        assertEquals("Packing list TRF-0001 berhasil diterima", toastAfter { button.performClick() })
        assertEquals(0, rowTexts(lines).size)
        assertEquals("0", total.text.toString())
        assertFalse(button.isEnabled)
        assertEquals(2, stock("KAOS003-MRH-L"))
        assertEquals(2, stock("CLN002-HTM-32"))

        // A received transfer is no longer offered for picking.
        chosen.findViewById<View>(R.id.fab).performClick()
        val again = follow(chosen)
        loaded(again, R.id.swipe_list)
        assertEquals(0, rowTexts(again.findViewById(R.id.rv_list)).size)
    }

    @Test
    fun receiptOpenedWithANumberFirstInTheProcessListsItAndATappedLineIsPicked() {
        session()
        // Clearing the receipt's store makes the screen start as if it were the first in a fresh
        // process.
        receiptStore = ""
        // Opened with the no_pl extra, the screen loads TRF-0001 without a pick.
        val intent = Intent(context, TransferReceiptActivity::class.java).putExtra("no_pl", "TRF-0001")
        val receipt = Robolectric.buildActivity(TransferReceiptActivity::class.java, intent).setup().get()
        val lines = receipt.findViewById<RecyclerView>(R.id.rv_list)
        waitFor("lines and total") { lines.adapter!!.itemCount == 2 && receipt.findViewById<TextView>(R.id.btn_value).text.toString() == "3" }

        // Called for its effect on the list, not for its result, before a row view is taken.
        rowTexts(lines)
        lines.getChildAt(1).performClick()
        // The tapped line's article code lands in Constant.NOMOR_BARU, and the screen finishes.
        assertEquals("CLN002", Constant.NOMOR_BARU)
        assertTrue(receipt.isFinishing)
    }

    @Test
    fun failedTransferSubmitsCloseTheProgressDialogWithAMessage() {
        session()
        val receipt = start(TransferReceiptActivity::class.java)
        val field = receipt.findViewById<EditText>(R.id.edt_nopl)
        val button = receipt.findViewById<Button>(R.id.btn_receipt)
        field.setText("TRF-0001")
        enter(field)
        // The receipt button becomes enabled once TRF-0001's total has loaded.
        waitFor("total of TRF-0001") { button.isEnabled }
        // Each submit returns the toast text and checks that the progress dialog has closed.
        val submit = {
            toastAfter { button.performClick() }.also { assertFalse(ShadowDialog.getLatestDialog().isShowing) }
        }

        // An error status with the backend's JSON, an error page, then no connection.
        server.db.getAsJsonArray("transfers")[0].asJsonObject.remove("received")
        // Without the received flag, the backend answers with an error status; only the closed
        // dialog is checked here.
        submit()
        errorPage()
        assertEquals("Terjadi Kesalahan !", submit())
        // BASE_URL is set back to the test server and the server is then stopped, so the next
        // submit cannot connect.
        ApiService.BASE_URL = server.baseUrl()
        server.stop()
        assertEquals("Koneksi Bermasalah", submit())
    }

    @Test
    fun scannedArticleIsAddedToTheOpenListAndALineIsDeletedAfterConfirming() {
        val detail = openDetail()
        val rv = detail.findViewById<RecyclerView>(R.id.rv_list)
        assertEquals(listOf("KMJ001 (S) PUTIH | Jumlah: 1", "CLN002 (30) HITAM | Jumlah: 2"), rowTexts(rv))

        val qr = scan(detail, "KMJ001-PTH-M")
        waitFor("scan") { shadowOf(qr).peekNextStartedActivity() != null }
        val scanned = follow(qr)
        // The scanned article's name, price and colour fill the form, with the quantity preset to
        // 1.
        assertEquals("Artikel: KMJ001 (M)", scanned.findViewById<TextView>(R.id.tv_artikel).text.toString())
        assertEquals("Harga: 150.000", scanned.findViewById<TextView>(R.id.tv_harga).text.toString())
        assertEquals("Warna: PUTIH", scanned.findViewById<TextView>(R.id.tv_warna).text.toString())
        val qty = scanned.findViewById<EditText>(R.id.edt_qty)
        assertEquals("1", qty.text.toString())
        qty.setText("2")
        scanned.findViewById<View>(R.id.btn_save).performClick()
        val lines = scanned.findViewById<RecyclerView>(R.id.rv_list)
        // Saving adds a third line, and the form is cleared.
        waitFor("added line") { lines.adapter!!.itemCount == 3 }
        assertEquals("KMJ001 (M) PUTIH | Jumlah: 2", rowTexts(lines)[2])
        assertEquals("Artikel: ", scanned.findViewById<TextView>(R.id.tv_artikel).text.toString())
        // Backend items are (id_stock, jumlah); the new article went in as id_stock 2 with
        // quantity 2.
        assertEquals(listOf("1" to 1, "5" to 2, "2" to 2), lines("TPL-0001"))

        // A long-press on the first line asks for confirmation before deleting.
        lines.getChildAt(0).performLongClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Yakin Ingin Hapus ?", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("deleted line") { lines.adapter!!.itemCount == 2 }
        assertEquals(listOf("CLN002 (30) HITAM | Jumlah: 2", "KMJ001 (M) PUTIH | Jumlah: 2"), rowTexts(lines))
        // The deleted line, id_stock 1, is gone on the backend as well.
        assertEquals(listOf("5" to 2, "2" to 2), lines("TPL-0001"))
    }

    @Test
    fun twoLinesDeletedBeforeTheFirstReplyBothLeaveTheList() {
        val detail = openDetail()
        val rv = detail.findViewById<RecyclerView>(R.id.rv_list)
        val delete = { row: Int ->
            rowTexts(rv)
            rv.getChildAt(row).performLongClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        val looper = shadowOf(Looper.getMainLooper())
        delete(0)
        // Only the confirmation runs, so the backend's reply is still unhandled when the second line is deleted.
        while (lines("TPL-0001").size == 2) if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
        delete(1)
        waitFor("both lines gone") { rowTexts(rv).isEmpty() }
        // Both deletes must reach the backend.
        assertEquals(0, lines("TPL-0001").size)
    }

    @Test
    fun aReopenedListForgetsTheUnsavedScanAndTheLastSearch() {
        val qr = scan(openDetail(), "KMJ001-PTH-M")
        waitFor("scan") { shadowOf(qr).peekNextStartedActivity() != null }
        val scanned = follow(qr)
        val search = scanned.findViewById<EditText>(R.id.edt_search)
        search.setText("hitam")
        enter(search)
        loaded(scanned, R.id.swipe_list)
        // Leaves the detail with an unsaved scan and a search typed in.
        scanned.findViewById<View>(R.id.btn_back).performClick()
        val list = follow(scanned)
        waitFor("packing lists") { rowTexts(list.findViewById(R.id.rv_list_transfer_packinglist)).size == 2 }

        // The reopened detail shows both lines unfiltered and has no article chosen, so saving is
        // refused and the backend is unchanged.
        val again = openDetail(list)
        assertEquals(2, rowTexts(again.findViewById(R.id.rv_list)).size)
        again.findViewById<EditText>(R.id.edt_qty).setText("1")
        again.findViewById<View>(R.id.btn_save).performClick()
        assertEquals("Artikel Belum Dipilih !", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("1" to 1, "5" to 2), lines("TPL-0001"))
    }

    @Test
    fun searchIconAndEnterFilterTheLinesByTheTypedText() {
        val detail = openDetail()
        val rv = detail.findViewById<RecyclerView>(R.id.rv_list)
        val search = detail.findViewById<EditText>(R.id.edt_search)
        search.setText("hitam")
        // A tap at the field's right end hits its search icon, which filters by the typed text
        // case-insensitively, as "hitam" matches HITAM.
        tap(search, search.right - 1f)
        loaded(detail, R.id.swipe_list)
        assertEquals(listOf("CLN002 (30) HITAM | Jumlah: 2"), rowTexts(rv))

        // Enter in the same field also filters.
        search.setText("KMJ")
        enter(search)
        loaded(detail, R.id.swipe_list)
        assertEquals(listOf("KMJ001 (S) PUTIH | Jumlah: 1"), rowTexts(rv))
    }

    @Test
    fun shippedListStaysClosedAndSavingNeedsAnArticleInStockAndAQuantity() {
        val list = listScreen()
        // The shipped list's row opens nothing.
        tap(list.findViewById<RecyclerView>(R.id.rv_list_transfer_packinglist).getChildAt(1))
        assertNull(shadowOf(list).peekNextStartedActivity())
        val detail = openDetail(list)
        detail.findViewById<View>(R.id.btn_save).performClick()
        assertEquals("Artikel Belum Dipilih !", ShadowToast.getTextOfLatestToast())

        // JKT004 is not in the store's stock, so the scanner refuses it and stays put.
        val qr = scan(detail, "JKT004-HJU-L")
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() != "Artikel Belum Dipilih !" }
        assertEquals("Artikel JKT004-HJU-L tidak ada di stok toko", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(qr).peekNextStartedActivity())

        qr.handleResult(Result("CLN002-HTM-32", null, null, BarcodeFormat.QR_CODE))
        waitFor("scan") { shadowOf(qr).peekNextStartedActivity() != null }
        val scanned = follow(qr)
        // An emptied quantity is refused, and the backend lines stay as they were.
        scanned.findViewById<EditText>(R.id.edt_qty).setText("")
        scanned.findViewById<View>(R.id.btn_save).performClick()
        assertEquals("Jumlah Tidak Boleh Kosong !", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("1" to 1, "5" to 2), lines("TPL-0001"))
    }

    @Test
    fun answeringTheCameraPromptLeavesOneScannerView() {
        val qr = start(QRTransferPackingListDetailActivity::class.java)
        qr.onRequestPermissionsResult(100, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // After the permission grant, the camera frame must hold exactly one child.
        assertEquals(1, qr.findViewById<FrameLayout>(R.id.frame_layout_camera).childCount)
    }
}
