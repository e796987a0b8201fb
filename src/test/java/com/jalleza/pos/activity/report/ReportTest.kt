/*
 * Checks the sales report screens end to end against the fake backend for a picked date range. The
 * summary lists one row per sale, the detail one row per sold line, and both carry a header of
 * sums. A summary row can also reprint its receipt. Both screens are driven by one search helper
 * through five view ids in a fixed order, and header totals are cross-checked by parsing the
 * formatted row amounts. The last tests cover a failing reprint and the print screen's Bluetooth
 * enable request.
 */
package com.jalleza.pos.activity.report

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalleza.pos.AppTestBase
import com.jalleza.pos.R
import com.jalleza.pos.activity.print.PrintStruckReportActivity
import com.jalleza.pos.activity.report.report_detail.ReportDetailActivity
import com.jalleza.pos.activity.report.report_summary.ReportSummaryActivity
import com.jalleza.pos.rest.Retro
import com.jalleza.pos.rest.pos.PosApi
import com.jalleza.pos.rest.pos.PosRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

class ReportTest : AppTestBase() {

    @Before
    fun login() = session()

    private fun rows(rv: RecyclerView): List<View> {
        // A RecyclerView creates child views only during layout, so it is measured and laid out at
        // a fixed 1080 x 4000 size before its children are read. Rows beyond that height would not
        // be created.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun column(rv: RecyclerView, id: Int) = rows(rv).map { it.findViewById<TextView>(id).text.toString() }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Parses the screen's amount format: "(15.000)" loses its parentheses and dot separators and
     * becomes 15000. Any other non-digit character makes toLong throw.
     */
    private fun amount(s: String) = s.trim('(', ')').replace(".", "").toLong()

    /** Picks [from]..[to] in the screen's two date pickers, searches and waits for the header and the rows. */
    private fun search(a: Activity, ids: IntArray, from: LocalDate, to: LocalDate, rows: Int): RecyclerView {
        // ids must be ordered start field, end field, search button, item-total header, list, as
        // in summary and detail below.
        for ((field, day) in listOf(ids[0] to from, ids[1] to to)) {
            a.findViewById<View>(field).performClick()
            val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
            // DatePickerDialog months are zero-based, so May (5) is passed as 4.
            picker.updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }
        // Clearing the header first makes the wait pass only on this search's reply, not on an
        // earlier search's header. When rows is 0, the count alone could never tell the two apart.
        a.findViewById<TextView>(ids[3]).text = ""
        a.findViewById<View>(ids[2]).performClick()
        val rv = a.findViewById<RecyclerView>(ids[4])
        waitFor("report") { text(a, ids[3]).isNotEmpty() && rv.adapter!!.itemCount == rows }
        return rv
    }

    private val summary = intArrayOf(R.id.edt_date_start_report_summary, R.id.edt_date_end_report_summary, R.id.btn_search_report_summary,
        R.id.tv_total_item_report_summary, R.id.rv_list_report_summary)
    private val detail = intArrayOf(R.id.edt_date_start_report_detail, R.id.edt_date_end_report_detail, R.id.btn_search_report_detail,
        R.id.tv_total_item_report_detail, R.id.rv_list_report_detail)
    /**
     * Sub-total, discount, grand total and item count, in that order. The first three line up with
     * the row columns summed in assertHeaderIsSumOfRows.
     */
    private val summaryHeader = intArrayOf(R.id.tv_sub_total_report_summary, R.id.tv_diskon_total_report_summary, R.id.tv_grand_total_report_summary, R.id.tv_total_item_report_summary)
    private val detailHeader = intArrayOf(R.id.tv_sub_total_report_detail, R.id.tv_diskon_total_report_detail, R.id.tv_grand_total_report_detail, R.id.tv_total_item_report_detail)
    private val may1 = LocalDate.of(2024, 5, 1)
    private val may31 = LocalDate.of(2024, 5, 31)

    /** The header equals the sum of the rows' sub-total, discount and total columns. */
    private fun assertHeaderIsSumOfRows(a: Activity, header: IntArray, rv: RecyclerView) {
        val cols = intArrayOf(R.id.tv_list_sub_total_report, R.id.tv_list_total_diskon_report, R.id.tv_list_total_report)
        // For the May summary, a first row of 550.000, 15.000 and 535.000 against a header of
        // 785.000, 30.000 and 755.000 means the second row must hold 235.000, 15.000 and 220.000.
        // Discounts compare without sign, since amount drops the parentheses.
        for (i in 0..2) assertEquals(column(rv, cols[i]).sumOf { amount(it) }, amount(text(a, header[i])))
    }

    @Test
    fun summaryListsTheStoresSalesInRangeAndReprintsOne() {
        val a = start(ReportSummaryActivity::class.java)
        val rv = search(a, summary, may1, may31, 2)
        assertEquals("01/05/2024 31/05/2024", text(a, summary[0]) + " " + text(a, summary[1]))
        assertEquals(listOf("TRX-0001", "TRX-0002"), column(rv, R.id.tv_line_first_report))
        assertEquals(listOf("2024-05-02 10:15:00", "2024-05-03 14:40:00"), column(rv, R.id.tv_line_two_report))
        assertEquals(listOf("Qty: 3", "Qty: 2"), column(rv, R.id.tv_line_three_report))
        assertEquals(listOf("550.000", "(15.000)", "535.000"),
            listOf(R.id.tv_list_sub_total_report, R.id.tv_list_total_diskon_report, R.id.tv_list_total_report).map { column(rv, it)[0] })
        // The item count 5 is the rows' quantities, 3 + 2.
        assertEquals(listOf("785.000", "(30.000)", "755.000", "5 Item(s)"), summaryHeader.map { text(a, it) })
        assertHeaderIsSumOfRows(a, summaryHeader, rv)

        rows(rv)[1].findViewById<View>(R.id.btn_print_struck_report).performClick()
        // The printed receipt uses comma separators ("220,000") where the screen uses dots.
        // 220,000 is the second sale's total, derived from the header minus the first row.
        waitFor("reprint") { printed().isNotEmpty() }
        val p = printed()
        for (line in listOf("No #      : TRX-0002", "DATE      : 2024-05-03 14:40:00", "CASHIER   : Ani Kasir", "KAOS003 (M) MERAH",
                "KMJ001 (S) PUTIH", "(15,000)", "GRAND TOTAL    :      Rp 220,000", "TOTAL ITEM     : 2 Item(s)"))
            assertTrue("receipt lacks <$line>:\n$p", p.contains(line))
    }

    @Test
    fun detailListsEverySoldLineWithTheSameTotals() {
        val a = start(ReportDetailActivity::class.java)
        val rv = search(a, detail, may1, may31, 4)
        assertEquals(listOf("TRX-0001 | 2024-05-02 10:15:00", "TRX-0001 | 2024-05-02 10:15:00", "TRX-0002 | 2024-05-03 14:40:00",
            "TRX-0002 | 2024-05-03 14:40:00"), column(rv, R.id.tv_line_first_report))
        assertEquals(listOf("KMJ001 (M) 1 x 150000", "CLN002 (30) 2 x 200000", "KAOS003 (M) 1 x 85000", "KMJ001 (S) 1 x 150000"),
            column(rv, R.id.tv_line_two_report))
        // Row 1 is CLN002 at 2 x 200000, so its sub-total and total are 400.000, with a discount
        // of 0.
        assertEquals(listOf("400.000", "(0)", "400.000"),
            listOf(R.id.tv_list_sub_total_report, R.id.tv_list_total_diskon_report, R.id.tv_list_total_report).map { column(rv, it)[1] })
        assertEquals(listOf("785.000", "(30.000)", "755.000", "5 Item(s)"), detailHeader.map { text(a, it) })
        // The four lines sum to 150000 + 400000 + 85000 + 150000 = 785000, the same sub-total as
        // the summary header.
        assertHeaderIsSumOfRows(a, detailHeader, rv)
    }

    @Test
    fun todaysSaleAppearsInBothReports() {
        val pos = Retro().getRetroClientInstance().create(PosApi::class.java)
        // Adds one KMJ001-PTH-L to the cart through the POS API and pays cash dated today. The
        // returned transaction number is the expected single summary row for today's range.
        pos.add(PosRequest().apply { id_store = "1"; id_user = "1"; qrcode = "KMJ001-PTH-L" }).execute()
        val no = pos.buy(PosRequest().apply { id_store = "1"; id_user = "1"; via_pembayaran = "CASH"; nomor_approval = "A1"; nomor_kartu = ""
            tanggal = LocalDate.now().toString() }).execute().body()!!.data!!.nomor_transaksi
        val today = LocalDate.now()

        val s = start(ReportSummaryActivity::class.java)
        assertEquals(listOf(no), column(search(s, summary, today, today, 1), R.id.tv_line_first_report))
        assertEquals(listOf("150.000", "(15.000)", "135.000", "1 Item(s)"), summaryHeader.map { text(s, it) })
        val d = start(ReportDetailActivity::class.java)
        assertEquals(listOf("KMJ001 (L) 1 x 150000"), column(search(d, detail, today, today, 1), R.id.tv_line_two_report))
        assertEquals(listOf("150.000", "(15.000)", "135.000", "1 Item(s)"), detailHeader.map { text(d, it) })
    }

    @Test
    fun rangeBoundsAreInclusiveAndARangeWithoutSalesIsEmpty() {
        val a = start(ReportSummaryActivity::class.java)
        val day = LocalDate.of(2024, 5, 3)
        // A one-day range of 3 May still returns TRX-0002, sold at 14:40 that day, so both bounds
        // cover the whole day. TRX-0001, sold on 2 May, is excluded.
        assertEquals(listOf("TRX-0002"), column(search(a, summary, day, day, 1), R.id.tv_line_first_report))
        // With no June sales the list is empty and every header value is zero. The discount is
        // still shown in parentheses.
        val rv = search(a, summary, LocalDate.of(2024, 6, 1), LocalDate.of(2024, 6, 30), 0)
        assertEquals(0, rows(rv).size)
        assertEquals(listOf("0", "(0)", "0", "0 Item(s)"), summaryHeader.map { text(a, it) })
    }

    /** Taps the row's print button and waits until the reply has closed the progress dialog; the toast shown last. */
    private fun reprint(row: View): String? {
        // Reset so that a toast from an earlier step cannot be returned.
        ShadowToast.reset()
        row.findViewById<View>(R.id.btn_print_struck_report).performClick()
        // Captured right after the tap so the wait watches the dialog this tap opened.
        val dialog = ShadowDialog.getLatestDialog()
        waitFor("reprint reply") { !dialog.isShowing }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun aReprintThatFailsClosesItsDialogAndSaysSo() {
        val rv = search(start(ReportSummaryActivity::class.java), summary, may1, may31, 2)
        // The user refused the "Nearby devices" permission, so the printer's name can't be read.
        BluetoothAdapter.getDefaultAdapter().bondedDevices.forEach { shadowOf(it).setShouldThrowSecurityExceptions(true) }
        // With bonded devices throwing SecurityException and the connect permission denied, the
        // reprint reports that no printer was found.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        assertEquals("Printer Tidak Ditemukan !", reprint(rows(rv)[0]))
        errorPage()
        // The error page makes the second reprint fail with the general error. Neither attempt
        // prints anything.
        assertEquals("Terjadi Kesalahan !", reprint(rows(rv)[1]))
        assertEquals("", printed())
    }

    @Test
    fun theReportReceiptAsksToSwitchBluetoothOnOnlyWhenItIsOff() {
        val off = start(PrintStruckReportActivity::class.java)
        // With the adapter off, the print screen starts the system's Bluetooth enable request.
        // Once the shadow adapter is enabled, a fresh start requests nothing.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(off).nextStartedActivityForResult?.intent?.action)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        assertNull(shadowOf(start(PrintStruckReportActivity::class.java)).nextStartedActivityForResult)
    }
}
