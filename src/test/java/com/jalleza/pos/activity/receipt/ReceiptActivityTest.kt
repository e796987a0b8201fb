/*
 * Drives the receipt screen against the fake backend in three tests: picking a packing list from
 * the list screen and receiving it, typing a list number and pressing Enter, and submits that
 * fail. Each test opens a session and starts the screen. Before asserting, it waits on adapter
 * counts, refresh flags or log entries, because the replies arrive asynchronously. Stock and
 * packing-list data are read from, or changed in, the shared fake server.
 */
package com.jalleza.pos.activity.receipt

import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jalleza.pos.AppTestBase
import com.jalleza.pos.R
import com.jalleza.pos.data.Constant
import com.jalleza.pos.network.ApiService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

class ReceiptActivityTest : AppTestBase() {

    @Test
    fun pickedPackingListIsReceivedIntoStockAndLeavesTheList() {
        session()
        val receipt = start(ReceiptActivity::class.java)
        receipt.findViewById<View>(R.id.fab).performClick()
        // The next screen is taken from what the floating button started, here the packing-list
        // picker.
        val list = follow(receipt)
        val pls = list.findViewById<RecyclerView>(R.id.rv_list_packinglist)
        waitFor("packing lists") { pls.adapter!!.itemCount > 0 }
        assertEquals(listOf("PL-0001 | 2024-05-04 | Pilih"), rowTexts(pls))

        pls.getChildAt(0).findViewById<View>(R.id.btn_add_packinglist).performClick()
        val chosen = follow(list)
        val lines = chosen.findViewById<RecyclerView>(R.id.rv_list_receipt)
        val total = chosen.findViewById<TextView>(R.id.btn_value_total_receipt)
        val button = chosen.findViewById<Button>(R.id.btn_receipt)
        // The total is the sum of the two lines' quantities, 10 + 2 = 12, so the wait holds until
        // both the rows and that sum have arrived.
        waitFor("lines and total") { lines.adapter!!.itemCount == 2 && total.text.toString() == "12" }
        assertEquals("PL-0001", chosen.findViewById<EditText>(R.id.edt_nopl_receipt).text.toString())
        assertEquals(listOf("KAOS003 (M) | MERAH | Qty: 10", "JKT004 (L) | HIJAU | Qty: 2"), rowTexts(lines))
        assertTrue(button.isEnabled)

        // Receiving empties the list, sets the total to 0 and disables the button. The stocks of
        // the two variants then equal the received quantities.
        assertEquals("Packing list PL-0001 berhasil diterima", toastAfter { button.performClick() })
        assertEquals(0, rowTexts(lines).size)
        assertEquals("0", total.text.toString())
        assertFalse(button.isEnabled)
        assertEquals(10, stock("KAOS003-MRH-M"))
        assertEquals(2, stock("JKT004-HJU-L"))

        chosen.findViewById<View>(R.id.fab).performClick()
        val again = follow(chosen)
        // With zero rows expected, a row-count wait could not tell a finished reload from a
        // pending one, so it waits for the refresh spinner to stop. The received list is then
        // absent.
        waitFor("packing lists") { !again.findViewById<SwipeRefreshLayout>(R.id.swipe_list_packinglist).isRefreshing }
        assertEquals(0, rowTexts(again.findViewById(R.id.rv_list_packinglist)).size)
    }

    @Test
    fun typedNumberListsOnEnterAndAnotherStoresListCannotBeReceived() {
        session()
        val receipt = start(ReceiptActivity::class.java)
        val field = receipt.findViewById<EditText>(R.id.edt_nopl_receipt)
        val lines = receipt.findViewById<RecyclerView>(R.id.rv_list_receipt)
        val total = receipt.findViewById<TextView>(R.id.btn_value_total_receipt)
        // Counts log entries under the tag "Bisa". Each Enter below is expected to add one, so the
        // count tells when that number's lookup has answered.
        val totals = { ShadowLog.getLogsForTag("Bisa").size }

        field.setText("PL-0002")
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        // PL-0002 yields no lines, so the wait cannot use the row count and needs the first log
        // entry plus the end of the refresh. The list then shows total "0" and a disabled button.
        waitFor("total of PL-0002") { totals() == 1 && !receipt.findViewById<SwipeRefreshLayout>(R.id.swipe_list_receipt).isRefreshing }
        assertEquals(0, rowTexts(lines).size)
        assertEquals("0", total.text.toString())
        assertFalse(receipt.findViewById<Button>(R.id.btn_receipt).isEnabled)

        field.setText("PL-0001")
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        waitFor("total of PL-0001") { totals() == 2 && lines.adapter!!.itemCount == 2 }
        assertEquals("12", total.text.toString())
        assertTrue(receipt.findViewById<Button>(R.id.btn_receipt).isEnabled)

        // A tapped line is picked and the screen closes.
        rowTexts(lines)
        // Tapping the second row stores its article code "JKT004" in Constant.NOMOR_BARU and
        // finishes the screen.
        lines.getChildAt(1).performClick()
        assertEquals("JKT004", Constant.NOMOR_BARU)
        assertTrue(receipt.isFinishing)
    }

    @Test
    fun failedSubmitsCloseTheProgressDialogWithAMessage() {
        session()
        val receipt = start(ReceiptActivity::class.java)
        val field = receipt.findViewById<EditText>(R.id.edt_nopl_receipt)
        val button = receipt.findViewById<Button>(R.id.btn_receipt)
        field.setText("PL-0001")
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        waitFor("total of PL-0001") { button.isEnabled }
        // Taps submit and returns the toast text, first asserting that the latest dialog is no
        // longer showing. This means every failure path must dismiss the progress dialog.
        val submit = {
            toastAfter { button.performClick() }.also { assertFalse(ShadowDialog.getLatestDialog().isShowing) }
        }

        // An error status with the backend's JSON, an error page, then no connection.
        server.db.getAsJsonArray("packinglists")[0].asJsonObject.remove("received")
        // Only the closed dialog is checked for this first failure; its message is not compared.
        submit()
        errorPage()
        assertEquals("Terjadi Kesalahan !", submit())
        // Points the API base URL at the fake server and then stops it, so the next request finds
        // nothing listening and yields the connection message.
        ApiService.BASE_URL = server.baseUrl()
        server.stop()
        assertEquals("Koneksi Bermasalah", submit())
    }
}
