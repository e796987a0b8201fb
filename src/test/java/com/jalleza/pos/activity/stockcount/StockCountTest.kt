/*
 * Drives the stock count screens through Robolectric against the test backend in server: the count
 * list, a count's detail lines, the scanner and search screens that pick an article, and the
 * entries screen of a line. Each test calls session() first, then moves between screens with start
 * and follow. The helpers read RecyclerView rows back as joined text after forcing a layout.
 * Results of saves and deletes show up later, so tests poll with waitFor on row counts, row text
 * or toast text. Several checks also read server.db directly, which shows what the backend stored
 * rather than what the screen shows.
 */
package com.jalleza.pos.activity.stockcount

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.jalleza.pos.AppTestBase
import com.jalleza.pos.R
import com.jalleza.pos.activity.qrcode.QRStockcountDetailActivity
import com.jalleza.pos.activity.qrcode.QRStockcountSearchActivity
import com.jalleza.pos.activity.stockcount.detail.StockCountDetailActivity
import com.jalleza.pos.data.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class StockCountTest : AppTestBase() {

    @Before
    fun login() = session()

    /**
     * Collects the text of every TextView in the subtree, depth first. Button is matched first
     * because Button extends TextView, so button captions stay out of the row text.
     */
    private fun texts(v: View): List<String> = when (v) {
        is Button -> emptyList()
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * RecyclerView creates child views only after it is measured and laid out. Laying it out at
     * exactly 1000 by 5000 pixels binds the rows of these short lists, so childCount matches the
     * visible items.
     */
    private fun rowViews(a: Activity, list: Int): List<View> {
        val rv = a.findViewById<RecyclerView>(list)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1000, 5000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /**
     * Each row becomes its TextView texts in view order joined with " | ", e.g. "SC-0001 |
     * 2024-05-07 | Total Qty Count : 7".
     */
    private fun rows(a: Activity, list: Int) = rowViews(a, list).map { texts(it).joinToString(" | ") }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Calls the scanner activity's handleResult directly with a QR_CODE result, as if the camera
     * had decoded code. The cast fails for any activity that is not a ResultHandler.
     */
    private fun scan(scanner: Activity, code: String) =
        (scanner as me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler).handleResult(Result(code, null, null, BarcodeFormat.QR_CODE))

    /**
     * The scanner starts its next screen only after its lookup completes, so this waits until an
     * activity is queued before follow takes it.
     */
    private fun followWhenStarted(a: Activity): Activity {
        waitFor("next screen") { shadowOf(a).peekNextStartedActivity() != null }
        return follow(a)
    }

    /**
     * Touches one pixel left of the field's right coordinate at y 1, where the field's right icon
     * is hit, with down and up at the same instant.
     */
    private fun tapRightIcon(field: EditText) {
        val t = SystemClock.uptimeMillis()
        val x = field.right - 1f
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1f, 0))
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1f, 0))
    }

    /** The count list, then a tap on its first count. */
    private fun openDetail(): Activity {
        val list = start(StockCountActivity::class.java)
        waitFor("counts") { rows(list, R.id.rv_list_stockcount).isNotEmpty() }
        // The click goes to the layout_stockcount view inside the first row, the view that opens
        // the detail.
        rowViews(list, R.id.rv_list_stockcount)[0].findViewById<View>(R.id.layout_stockcount).performClick()
        val detail = follow(list)
        waitFor("lines") { rows(detail, R.id.rv_list_stockcount_detail).isNotEmpty() }
        return detail
    }

    /**
     * Fills quantity and note, then presses save. The outcome is a toast or a reloaded line list,
     * which callers check or wait for.
     */
    private fun save(detail: Activity, qty: String, note: String) {
        detail.findViewById<EditText>(R.id.edt_qty_stockcount_detail).setText(qty)
        detail.findViewById<EditText>(R.id.edt_note_stockcount_detail).setText(note)
        detail.findViewById<View>(R.id.btn_save_stockcount_detail).performClick()
    }

    @Test
    fun countListShowsTotalsAndATapListsTheLines() {
        val list = start(StockCountActivity::class.java)
        waitFor("counts") { rows(list, R.id.rv_list_stockcount).isNotEmpty() }
        // The single count SC-0001 totals 7, the sum of its two lines' counts, 3 and 4, asserted
        // below.
        assertEquals(listOf("SC-0001 | 2024-05-07 | Total Qty Count : 7"), rows(list, R.id.rv_list_stockcount))

        rowViews(list, R.id.rv_list_stockcount)[0].findViewById<View>(R.id.layout_stockcount).performClick()
        val detail = follow(list)
        waitFor("lines") { rows(detail, R.id.rv_list_stockcount_detail).isNotEmpty() }
        // A line shows the article with its size in brackets, the colour, the stock quantity and
        // the counted quantity.
        assertEquals(listOf("KMJ001 (S) | PUTIH | Qty Stock: 5 | Qty Count: 3", "CLN002 (30) | HITAM | Qty Stock: 6 | Qty Count: 4"),
            rows(detail, R.id.rv_list_stockcount_detail))
    }

    @Test
    fun scannedAndSearchedArticlesAreCounted() {
        var detail = openDetail()
        // The floating button opens the scanner. A known code returns to the detail with the
        // article filled in and the quantity preset to 1.
        detail.findViewById<View>(R.id.fab_stockcount_detail).performClick()
        val scanner = follow(detail)
        scan(scanner, "KMJ001-PTH-M")
        detail = followWhenStarted(scanner)
        assertEquals("Artikel: KMJ001 (M) | Harga: 150.000 | Warna: PUTIH | 1", listOf(R.id.tv_artikel_stockcount_detail,
            R.id.tv_harga_stockcount_detail, R.id.tv_warna_stockcount_detail, R.id.edt_qty_stockcount_detail).joinToString(" | ") { text(detail, it) })
        // Saving an article not yet counted appends a third line with count 2, and the form is
        // cleared, so the article label falls back to its bare prefix.
        save(detail, "2", "rak tengah")
        waitFor("new line") { rows(detail, R.id.rv_list_stockcount_detail).size == 3 }
        assertEquals("KMJ001 (M) | PUTIH | Qty Stock: 4 | Qty Count: 2", rows(detail, R.id.rv_list_stockcount_detail)[2])
        assertEquals("Artikel: ", text(detail, R.id.tv_artikel_stockcount_detail))

        // A reader types the code into the search field and presses Enter.
        val search = detail.findViewById<EditText>(R.id.edt_search_stockcount_detail)
        search.setText("CLN002-HTM-30")
        search.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        // Enter in the search field opens the search result screen.
        val found = follow(detail)
        waitFor("articles") { rows(found, R.id.rv_list_search_stockcount_detail).isNotEmpty() }
        assertEquals(listOf("CLN002 (30) HITAM  | C-02 | Rp. 200.000"), rows(found, R.id.rv_list_search_stockcount_detail))
        // The add button on the result row returns to the detail with that article chosen.
        rowViews(found, R.id.rv_list_search_stockcount_detail)[0].findViewById<View>(R.id.btn_add_search_stockcount).performClick()
        detail = follow(found)
        save(detail, "3", "")
        // CLN002 (30) already had count 4, so saving 3 more grows the second line to 7 instead of
        // adding a line.
        waitFor("grown line") { rows(detail, R.id.rv_list_stockcount_detail).getOrNull(1)?.endsWith("Qty Count: 7") == true }

        detail.findViewById<View>(R.id.btn_back_stockcount_detail).performClick()
        val list = follow(detail)
        waitFor("counts") { rows(list, R.id.rv_list_stockcount).isNotEmpty() }
        // The total moves from 7 to 12: 7, plus 2 on the new line, plus 3 added to CLN002.
        assertEquals(listOf("SC-0001 | 2024-05-07 | Total Qty Count : 12"), rows(list, R.id.rv_list_stockcount))
    }

    @Test
    fun searchScreenScansAndItsBackIconReturnsToTheCount() {
        val detail = openDetail()
        // The right icon of the detail's search field opens the search screen directly, and that
        // screen's own field icon opens QRStockcountSearchActivity.
        tapRightIcon(detail.findViewById(R.id.edt_search_stockcount_detail))
        var search = follow(detail)
        tapRightIcon(search.findViewById(R.id.edt_qrcode_article_search_stockcount_detail))
        val scanner = follow(search)
        assertEquals(QRStockcountSearchActivity::class.java, scanner.javaClass)
        scan(scanner, "KMJ001-BRU-M")
        // The scanned code comes back into the search field, and the results show the BIRU variant
        // of KMJ001 (M).
        search = follow(scanner)
        waitFor("articles") { rows(search, R.id.rv_list_search_stockcount_detail).isNotEmpty() }
        assertEquals("KMJ001-BRU-M", text(search, R.id.edt_qrcode_article_search_stockcount_detail))
        assertEquals(listOf("KMJ001 (M) BIRU  | K-01 | Rp. 150.000"), rows(search, R.id.rv_list_search_stockcount_detail))

        search.findViewById<View>(R.id.btn_back_search_stockcount_detail).performClick()
        // The back button starts the detail screen explicitly instead of only finishing.
        assertEquals(StockCountDetailActivity::class.java.name, shadowOf(search).nextStartedActivity.component!!.className)
    }

    @Test
    fun saveGuardsAndUnknownCode() {
        var detail = openDetail()
        // With no article picked yet, saving is refused with a toast.
        save(detail, "1", "")
        assertEquals("Artikel Belum Dipilih !", ShadowToast.getTextOfLatestToast())

        detail.findViewById<View>(R.id.fab_stockcount_detail).performClick()
        val scanner = follow(detail) as QRStockcountDetailActivity
        scan(scanner, "TIDAK-ADA")
        // Waits for the toast text to change, because the toast from the refused save is still the
        // latest one.
        waitFor("answer") { ShadowToast.getTextOfLatestToast() != "Artikel Belum Dipilih !" }
        assertEquals("Artikel TIDAK-ADA tidak ditemukan", ShadowToast.getTextOfLatestToast())
        // An unknown code starts nothing and leaves the scanner open, so another code can be
        // scanned.
        assertNull(shadowOf(scanner).peekNextStartedActivity())
        assertFalse(scanner.isFinishing)

        scan(scanner, "KMJ001-PTH-L")
        detail = followWhenStarted(scanner)
        // An empty quantity is refused even when an article is chosen.
        save(detail, "", "")
        assertEquals("Jumlah Tidak Boleh Kosong !", ShadowToast.getTextOfLatestToast())

        // An error page instead of the backend's JSON closes the progress dialog with a message.
        errorPage()
        save(detail, "1", "")
        waitFor("error") { ShadowToast.getTextOfLatestToast() == "Terjadi Kesalahan !" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun tappingAnEntrySelectsItAndClosesTheScreen() {
        val detail = openDetail()
        // Tapping a line's card opens the entries recorded for that line.
        rowViews(detail, R.id.rv_list_stockcount_detail)[0].findViewById<View>(R.id.card_list_stockcount_detail).performClick()
        val entries = follow(detail)
        waitFor("entries") { rows(entries, R.id.rv_list_stockcount_mutasi).isNotEmpty() }
        // The second entry is the one with count 1. Clicking it stores its article and count in
        // the Constant globals and finishes the entries screen.
        rowViews(entries, R.id.rv_list_stockcount_mutasi)[1].performClick()
        assertEquals("KMJ001 1", Constant.ARTIKEL + " " + Constant.QTYCOUNT)
        assertTrue(entries.isFinishing)
    }

    @Test
    fun twoLinesDeletedBeforeTheFirstReplyBothLeaveTheList() {
        val detail = openDetail()
        // Reads how many detail lines the first count holds, straight from the backend's data.
        val details = { server.db.getAsJsonArray("stockcounts")[0].asJsonObject.getAsJsonArray("details").size() }
        // A long-press opens the confirmation dialog, and its positive button sends the delete.
        val delete = { row: Int ->
            rowViews(detail, R.id.rv_list_stockcount_detail)[row].findViewById<View>(R.id.card_list_stockcount_detail).performLongClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        val looper = shadowOf(Looper.getMainLooper())
        delete(0)
        // Only the confirmation runs, so the backend's reply is still unhandled when the second line is deleted.
        while (details() == 2) if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
        delete(1)
        waitFor("both lines gone") { rows(detail, R.id.rv_list_stockcount_detail).isEmpty() }
        // Both lines must be gone from the backend, not only from the screen.
        assertEquals(0, details())
    }

    @Test
    fun entriesAreEditedAndDeletedAndALineCanBeDropped() {
        var detail = openDetail()
        rowViews(detail, R.id.rv_list_stockcount_detail)[0].findViewById<View>(R.id.card_list_stockcount_detail).performClick()
        val entries = follow(detail)
        waitFor("entries") { rows(entries, R.id.rv_list_stockcount_mutasi).isNotEmpty() }
        assertEquals(listOf("KMJ001 (S) | Qty Count: 2 | PUTIH | Note: rak depan", "KMJ001 (S) | Qty Count: 1 | PUTIH | Note: "),
            rows(entries, R.id.rv_list_stockcount_mutasi))

        // Edit opens a dialog prefilled with the entry's count, 2.
        rowViews(entries, R.id.rv_list_stockcount_mutasi)[0].findViewById<View>(R.id.btn_edit_stockcount_mutasi).performClick()
        val edit = ShadowDialog.getLatestDialog() as Dialog
        assertEquals("2", edit.findViewById<EditText>(R.id.edt_edit_qtycount_mutasi_dialog).text.toString())
        // A count of 0 is rejected with a toast, and the same dialog is then reused for a valid
        // edit.
        edit.findViewById<EditText>(R.id.edt_edit_qtycount_mutasi_dialog).setText("0")
        edit.findViewById<View>(R.id.btn_edit_stockcount_mutasi_dialog).performClick()
        assertEquals("Count Tidak Boleh Kosong", ShadowToast.getTextOfLatestToast())
        edit.findViewById<EditText>(R.id.edt_edit_qtycount_mutasi_dialog).setText("5")
        edit.findViewById<EditText>(R.id.edt_edit_note_stockcount_mutasi_dialog).setText("rak belakang")
        edit.findViewById<View>(R.id.btn_edit_stockcount_mutasi_dialog).performClick()
        // After a valid edit, the first entry shows count 5 and the new note, and the dialog is
        // dismissed.
        waitFor("edited entry") { rows(entries, R.id.rv_list_stockcount_mutasi).firstOrNull() == "KMJ001 (S) | Qty Count: 5 | PUTIH | Note: rak belakang" }
        assertFalse(edit.isShowing)

        // Deletes the second entry, the one with count 1, after confirming.
        rowViews(entries, R.id.rv_list_stockcount_mutasi)[1].findViewById<View>(R.id.btn_delete_stockcount_mutasi).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("deleted entry") { rows(entries, R.id.rv_list_stockcount_mutasi).size == 1 }

        entries.findViewById<View>(R.id.btn_back_stockcount_mutasi).performClick()
        detail = follow(entries)
        waitFor("lines") { rows(detail, R.id.rv_list_stockcount_detail).isNotEmpty() }
        // The line total is recomputed from its entries. It was 3 (2 + 1); after editing 2 to 5
        // and deleting the 1, it is 5.
        assertEquals("KMJ001 (S) | PUTIH | Qty Stock: 5 | Qty Count: 5", rows(detail, R.id.rv_list_stockcount_detail)[0])

        // A long-press on the second line drops the whole line after confirmation, leaving one
        // detail on the backend.
        rowViews(detail, R.id.rv_list_stockcount_detail)[1].findViewById<View>(R.id.card_list_stockcount_detail).performLongClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Yakin Ingin Hapus ?", confirm.findViewById<TextView>(android.R.id.message)!!.text.toString())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("dropped line") { rows(detail, R.id.rv_list_stockcount_detail).size == 1 }
        assertEquals(1, server.db.getAsJsonArray("stockcounts")[0].asJsonObject.getAsJsonArray("details").size())
    }

    @Test
    fun answeringTheCameraPromptLeavesOneScannerView() {
        // Each scanner activity is told that camera permission was granted with request code 100.
        // Its camera frame must then hold exactly one child.
        for (qr in listOf(start(QRStockcountDetailActivity::class.java), start(QRStockcountSearchActivity::class.java))) {
            qr.onRequestPermissionsResult(100, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
            assertEquals(qr.javaClass.simpleName, 1, qr.findViewById<FrameLayout>(R.id.frame_layout_camera).childCount)
        }
    }

    @Test
    fun anErrorPageAfterAScanClosesTheProgressWithAMessage() {
        val scanner = start(QRStockcountDetailActivity::class.java)
        errorPage()
        // The error page makes the lookup fail. The toast text shown after the scan is compared,
        // and the scanner stays open.
        assertEquals("Terjadi Kesalahan !", toastAfter { scan(scanner, "KMJ001-PTH-M") })
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(scanner.isFinishing)
    }
}
