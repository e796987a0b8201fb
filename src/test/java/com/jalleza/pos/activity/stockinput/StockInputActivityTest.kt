/*
 * Exercises the stock input screen. An article is picked by scanning its QR code in
 * QRStockInputActivity, a date is picked in a DatePickerDialog and a quantity is typed; saving
 * adds that quantity to the store's stock shown in the list. Every test calls session() first.
 * scan and scanned push the scanner and, for a known code, come back to a new input screen
 * carrying the article. Checks read both the list rows and the records in server.db, and use
 * waitFor because results arrive after the save returns.
 */
package com.jalleza.pos.activity.stockinput

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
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
import com.jalleza.pos.activity.qrcode.QRStockInputActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class StockInputActivityTest : AppTestBase() {

    @Before
    fun login() = session()

    /**
     * Forces a layout so the rows are bound, then joins each row's title and stock texts with "|
     * ", which yields strings such as "KMJ001 (M) PUTIH | Stok: 4 | Rp. 150.000".
     */
    private fun rows(a: Activity): List<String> {
        val rv = a.findViewById<RecyclerView>(R.id.rv_list_stockinput)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1000, 5000)
        return (0 until rv.childCount).map { i ->
            val row = rv.getChildAt(i)
            row.findViewById<TextView>(R.id.tv_title_article).text.toString() + "| " + row.findViewById<TextView>(R.id.tv_stock_article).text
        }
    }

    /** The scan button, then the scanner handed [code]. */
    private fun scan(input: Activity, code: String): QRStockInputActivity {
        input.findViewById<View>(R.id.fab_stockinput).performClick()
        val scanner = follow(input) as QRStockInputActivity
        scanner.handleResult(Result(code, null, null, BarcodeFormat.QR_CODE))
        return scanner
    }

    /**
     * Waits until the scanner has queued the input screen, which happens only for a code that is
     * found, then follows it.
     */
    private fun scanned(input: Activity, code: String): Activity {
        val scanner = scan(input, code)
        waitFor("article") { shadowOf(scanner).peekNextStartedActivity() != null }
        return follow(scanner)
    }

    /**
     * DatePickerDialog months are zero-based, so 2024, 4, 20 is 20 May. The field shows
     * 20/05/2024, and the record stores 2024-05-20.
     */
    private fun pickDate(input: Activity, year: Int, month: Int, day: Int) {
        input.findViewById<View>(R.id.edt_date_stockinput).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(year, month, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun save(input: Activity, qty: String) {
        input.findViewById<EditText>(R.id.edt_qty_stockinput).setText(qty)
        input.findViewById<View>(R.id.btn_save_stockinput).performClick()
    }

    @Test
    fun scannedArticlesShowTheirStockAndInputAddsToIt() {
        var input = scanned(start(StockInputActivity::class.java), "KMJ001-PTH-M")
        assertEquals("Artikel: KMJ001 (M)", input.findViewById<TextView>(R.id.tv_artikel_stockinput).text.toString())
        assertEquals("Harga: 150.000", input.findViewById<TextView>(R.id.tv_harga_stockinput).text.toString())
        waitFor("stock") { rows(input).isNotEmpty() }
        // Stock of KMJ001 (M) PUTIH is 4 before any input.
        assertEquals(listOf("KMJ001 (M) PUTIH | Stok: 4 | Rp. 150.000"), rows(input))
        pickDate(input, 2024, 4, 20)
        assertEquals("20/05/2024", input.findViewById<EditText>(R.id.edt_date_stockinput).text.toString())
        save(input, "3")
        // 4 in stock plus 3 saved gives 7.
        waitFor("new stock") { rows(input) == listOf("KMJ001 (M) PUTIH | Stok: 7 | Rp. 150.000") }

        // An article the store has never stocked.
        input = scanned(input, "JKT004-HJU-L")
        pickDate(input, 2024, 4, 21)
        save(input, "2")
        // An article with no stock row gets one holding just the saved quantity, 2.
        waitFor("new stock") { rows(input) == listOf("JKT004 (L) HIJAU | Stok: 2 | Rp. 350.000") }
        val last = server.db.getAsJsonArray("stock_inputs").last().asJsonObject
        // The newest stock input record holds store 1, the scanned code, the quantity and the ISO
        // date.
        assertEquals("1 JKT004-HJU-L 2 2024-05-21", listOf("id_store", "qrcode", "jumlah", "tanggal").joinToString(" ") { last[it].asString })

        // Pull-to-refresh reloads the list and stops its spinner.
        val swipe = input.findViewById<SwipeRefreshLayout>(R.id.swipe_list_stockinput)
        // Changes the backend's stock directly, so only a reload can show 9.
        server.db.getAsJsonArray("stock").last().asJsonObject.addProperty("jumlah", 9)
        // SwipeRefreshLayout offers no public way to fire its listener. The spinner is switched on
        // as a swipe would, then the private mListener is read by reflection and called.
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor("reload") { !swipe.isRefreshing && rows(input).isNotEmpty() }
        assertEquals(listOf("JKT004 (L) HIJAU | Stok: 9 | Rp. 350.000"), rows(input))
    }

    @Test
    fun saveNeedsArticleAndDateAndAnUnknownCodeKeepsScanning() {
        val input = start(StockInputActivity::class.java)
        // Saving with neither article nor date is refused.
        save(input, "1")
        assertEquals("Artikel / Tanggal Belum Dipilih !", ShadowToast.getTextOfLatestToast())

        val scanner = scan(input, "TIDAK-ADA")
        // Waits for the toast to change, since the refusal toast is still the latest.
        waitFor("answer") { ShadowToast.getTextOfLatestToast() != "Artikel / Tanggal Belum Dipilih !" }
        assertEquals("Artikel TIDAK-ADA tidak ditemukan", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(scanner).peekNextStartedActivity())
        assertFalse(scanner.isFinishing)

        scanner.handleResult(Result("KMJ001-PTH-S", null, null, BarcodeFormat.QR_CODE))
        waitFor("article") { shadowOf(scanner).peekNextStartedActivity() != null }
        val scannedInput = follow(scanner)
        save(scannedInput, "1")
        // An article without a date is still refused, and the first stock row keeps its 5.
        assertEquals("Artikel / Tanggal Belum Dipilih !", ShadowToast.getTextOfLatestToast())
        assertEquals(5, server.db.getAsJsonArray("stock")[0].asJsonObject["jumlah"].asInt)

        pickDate(scannedInput, 2024, 4, 20)
        // With article and date set, an empty quantity is refused.
        save(scannedInput, "")
        assertEquals("Jumlah Tidak Boleh Kosong !", ShadowToast.getTextOfLatestToast())

        // An error page instead of the backend's JSON closes the progress dialog with a message.
        errorPage()
        save(scannedInput, "1")
        waitFor("error") { ShadowToast.getTextOfLatestToast() == "Terjadi Kesalahan !" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun pickedDateAndTypedQuantityOutlastTheBackground() {
        val scanner = scan(start(StockInputActivity::class.java), "KMJ001-PTH-M")
        waitFor("article") { shadowOf(scanner).peekNextStartedActivity() != null }
        // Builds the input screen by hand from the scanner's queued intent, so its lifecycle can
        // be driven step by step.
        val screen = Robolectric.buildActivity(StockInputActivity::class.java, shadowOf(scanner).nextStartedActivity).setup()
        val input = screen.get()
        pickDate(input, 2024, 4, 20)
        input.findViewById<EditText>(R.id.edt_qty_stockinput).setText("3")
        // The same activity goes through pause, stop, restart, start and resume, and must keep the
        // picked date and typed quantity.
        screen.pause().stop().restart().start().resume()

        input.findViewById<View>(R.id.btn_save_stockinput).performClick()
        // No toast means neither the date nor the quantity was lost.
        assertNull(ShadowToast.getTextOfLatestToast())
        waitFor("input") { stock("KMJ001-PTH-M") != 4 }
        // 4 in stock plus 3 gives 7.
        assertEquals(7, stock("KMJ001-PTH-M"))
    }

    @Test
    fun answeringTheCameraPromptLeavesOneScannerView() {
        val qr = start(QRStockInputActivity::class.java)
        qr.onRequestPermissionsResult(100, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // After the permission grant, the camera frame must hold exactly one child.
        assertEquals(1, qr.findViewById<FrameLayout>(R.id.frame_layout_camera).childCount)
    }
}
