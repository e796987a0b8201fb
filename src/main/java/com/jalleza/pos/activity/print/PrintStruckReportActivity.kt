/*
 * Builds a 32-column text receipt for one sales transaction and sends it to a paired Bluetooth
 * printer through the ESC/POS printer library. Header values arrive as intent extras, and item
 * lines are read from the local database by printData into the shared receipt string. doPrint then
 * reads that string, so printData must run first in each sequence. The sequence
 * FindBluetoothDevice, printData, doPrint runs once when the screen opens and again on every tap
 * of the print button. Most failures are logged or shown as a toast rather than thrown.
 */
package com.jalleza.pos.activity.print

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dantsu.escposprinter.EscPosPrinter
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnections
import com.jalleza.pos.R
import com.jalleza.pos.activity.report.report_summary.ReportSummaryActivity
import com.jalleza.pos.data.database.DBHelper
import com.jalleza.pos.data.database.SharedPreference
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.NumberFormat
import org.apache.commons.lang3.StringUtils

class PrintStruckReportActivity : AppCompatActivity() {

    var bluetoothAdapter: BluetoothAdapter? = null
    var bluetoothSocket: BluetoothSocket? = null
    var bluetoothDevice: BluetoothDevice? = null

    var outputStream: OutputStream? = null
    var inputStream: InputStream? = null
    var thread: Thread? = null
    lateinit var readBuffer: ByteArray
    var readBufferPosition = 0
    /**
     * Formats amounts with the device locale's grouping, so in a US locale 150000 becomes
     * "150,000".
     */
    private val nf: NumberFormat = NumberFormat.getNumberInstance()
    @Volatile
    var stopWorker = false

    private var store: String? = ""
    private var transNo: String? = ""
    private var transDate: String? = ""
    private var storeNo: String? = ""
    private var cashier: String? = ""
    private var totalItem: String? = ""
    /**
     * subTotal, discTotal and grandTotal must hold whole-number text, because printData passes
     * them to Long.valueOf when it builds the totals block.
     */
    private var subTotal:String? = ""
    private var discTotal:String? = ""
    private var grandTotal:String? = ""

    private lateinit var sharedPreference: SharedPreference
    /**
     * Read from preferences under "nama_printer"; doPrint prints only to a paired device whose
     * name equals this value.
     */
    private var namaPrinter: String? = ""

    val PERMISSION_BLUETOOTH = 1
    var lblPrinterName: TextView? = null
    /**
     * Null until printData first runs; printData rebuilds it from scratch on each call, so
     * repeated prints do not duplicate lines.
     */
    var receipt: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_print_struck_report)

        sharedPreference = SharedPreference(this)
        namaPrinter = sharedPreference.getValueString("nama_printer")

        val b = Bundle()

        // Without extras, every header field keeps its empty-string default.
        val extras = this.intent.extras
        if (extras != null) {
            store = extras.getString("informasi_toko")
            transNo = extras.getString("nomor_transaksi")
            transDate = extras.getString("tanggal_transaksi")
            storeNo = extras.getString("id_store")
            cashier = extras.getString("kasir")
            subTotal = extras.getString("sub_total")
            discTotal = extras.getString("total_diskon")
            grandTotal = extras.getString("total")
            totalItem = extras.getString("total_item")
            findViewById<TextView>(R.id.no_struck).text = transNo
        }

        // Printing is attempted as soon as the screen opens, with no tap needed.
        FindBluetoothDevice()
        printData()
        doPrint()

        // A retry repeats the whole sequence, so the receipt is rebuilt from the database before
        // each print.
        findViewById<Button>(R.id.btn_print).setOnClickListener {
            try {
                FindBluetoothDevice()
                printData()
                doPrint()
            }catch (ex:Exception){
                ex.printStackTrace()
            }
        }

        findViewById<Button>(R.id.btn_back).setOnClickListener {
            val intent = Intent(this, ReportSummaryActivity::class.java)
            startActivity(intent)
            finish()
        }

    }


    /**
     * Only checks the adapter and asks the user to turn Bluetooth on; it does not wait for the
     * answer, so the doPrint that follows uses the current Bluetooth state.
     */
    fun FindBluetoothDevice() {
        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if (bluetoothAdapter == null) {
                Toast.makeText(this, "Bluetooth Tidak Aktif", Toast.LENGTH_LONG).show()
            }
            if (!bluetoothAdapter!!.isEnabled) {
                Toast.makeText(this, "Bluetooth Tidak Aktif", Toast.LENGTH_LONG).show()
                val enableBT = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                startActivityForResult(enableBT, 0)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    @Throws(IOException::class)
    fun printData() {
        try {
            // Thirty-two dashes, matching the 32 characters per line passed to EscPosPrinter in
            // doPrint.
            var lineStrip: String = StringUtils.repeat("-", 32)
            // StringUtils.left of an empty string is empty, so the receipt opens with a blank
            // line; plain assignment drops any earlier receipt.
            receipt = StringUtils.left("", 32) + "\n"
            receipt += StringUtils.center("ACME", 32) + "\n"
            receipt += StringUtils.center(store, 32) + "\n"
            receipt += lineStrip + "\n"

            // trimIndent drops the blank first and last lines and the 16-space indent, so each
            // block adds one line; with transNo "123" it adds "No #      : 123" and a newline.
            receipt += ("\n                " +
                    StringUtils.rightPad("No #", 10) + ": " + transNo + "\n                " +
                    "\n                ").trimIndent()

            receipt += ("\n                " +
                    StringUtils.rightPad("DATE", 10) + ": " + transDate + "\n                " +
                    "\n                ").trimIndent()

            receipt += ("\n                " +
                    StringUtils.rightPad("STORE NO", 10) + ": " + storeNo + "\n                " +
                    "\n                ").trimIndent()

            receipt += ("\n                " +
                    StringUtils.rightPad("CASHIER", 10) + ": " + cashier + "\n                " +
                    "\n                ").trimIndent()

            receipt += ("\n                "+ lineStrip +"\n                \n                ").trimIndent()

            // Print Detil List
            var db = DBHelper(this, null)
            // Each cursor row is one item; the price, quantity, subtotal and discount columns must
            // hold numeric text for the toLong and toInt calls below.
            var cursor = db.getPrint()
            try {
                while (cursor!!.moveToNext()) {
                    val nomor_baru_list: String =
                        cursor.getString(cursor.getColumnIndex(DBHelper.NOMOR_BARU_COL))
                    val ukuran_list: String =
                        cursor.getString(cursor.getColumnIndex(DBHelper.UKURAN_COL))
                    val warna_list: String =
                        cursor.getString(cursor.getColumnIndex(DBHelper.WARNA_COL))
                    val harga_list: String =
                        cursor.getString(cursor.getColumnIndex(DBHelper.HARGA_BARANG_COL))
                    val qty_list: String =
                        cursor.getString(cursor.getColumnIndex(DBHelper.JUMLAH_COL))
                    val sub_total_list: String =
                        cursor.getString(cursor.getColumnIndex(DBHelper.SUB_TOTAL_COL))
                    val diskon_list: String =
                        cursor.getString(cursor.getColumnIndex(DBHelper.TOTAL_DISKON_COL))


                    receipt += "${nomor_baru_list} (${ukuran_list}) ${warna_list}" + "\n"
                    // With qty 2, price 150000 and subtotal 300000, "2 X 150,000" is padded to 17
                    // characters and "300,000" is left-padded to 15, filling exactly 32 columns.
                    val qtyHarga = "$qty_list X " + nf.format(harga_list.toLong())
                    receipt += ("\n                " +
                            StringUtils.rightPad(qtyHarga, 17) +
                            StringUtils.leftPad(nf.format(sub_total_list.toLong()), 15)+
                            "\n                "+
                            "\n                ").trimIndent()

                    // A discount line appears only for a nonzero discount; 15000 gives "DISC"
                    // padded to 18, "(15,000" padded to 13, then ")", for 32 characters.
                    if (diskon_list.toInt() != 0){
                        var diskon:String = nf.format(diskon_list.toLong())
                        receipt += StringUtils.leftPad("DISC", 18) +
                                StringUtils.leftPad("(" + diskon, 13) + ")\n"
                    }
                }
            } finally {
                // Runs even if a row fails to parse; the exception then reaches the outer catch,
                // and receipt keeps only the lines added before the failure.
                cursor?.close()
                db.close()
            }

            receipt += ("\n                "+ lineStrip + "\n                \n                ").trimIndent()

            // The label padded to 15, a colon and the amount padded to 16 make 32 characters;
            // 300000 becomes "Rp 300,000" after six leading spaces.
            receipt += ("\n                " +
                    StringUtils.rightPad("SUB TOTAL", 15) + ":" +
                    StringUtils.leftPad("Rp "+nf.format(java.lang.Long.valueOf(subTotal)), 16) +"\n                " +
                    "\n                ").trimIndent()

            receipt += ("\n                " +
                    StringUtils.rightPad("DISCOUNT TOTAL", 15) + ":" +
                    StringUtils.leftPad("Rp "+nf.format(java.lang.Long.valueOf(discTotal)), 16) +"\n                " +
                    "\n                ").trimIndent()

            receipt += ("\n                " +
                    StringUtils.rightPad("GRAND TOTAL", 15) + ":" +
                    StringUtils.leftPad("Rp "+nf.format(java.lang.Long.valueOf(grandTotal)), 16) +"\n                " +
                    "\n                ").trimIndent()

            val separate = ": "
            // Built without trimIndent, so it adds exactly one line.
            receipt += StringUtils.rightPad("TOTAL ITEM", 15) + separate +
                    totalItem+" Item(s)" + "\n"
            // After trimIndent this adds the divider and then one empty line before the footer.
            receipt += ("\n                "+ lineStrip + "\n                " +
                    "\n                " +
                    "\n                ").trimIndent()

            // footer struk
            receipt += StringUtils.center("PRICE INCLUDING TAX", 32) + "\n"
            receipt += StringUtils.center("NO REFUND FOR ALL ITEMS", 32) + "\n"
            receipt += StringUtils.center("THANK YOU", 32) + "\n"

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Without the BLUETOOTH permission it only requests it and returns, so the first print after
     * the permission is granted needs a button tap.
     */
    fun doPrint() {
        try {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.BLUETOOTH
                ) != PackageManager.PERMISSION_GRANTED
            ) {

                ActivityCompat.requestPermissions(
                    this,
                    arrayOf<String>(Manifest.permission.BLUETOOTH),
                    PERMISSION_BLUETOOTH
                )

            } else {
                try {
                    // The loop connects to every paired device whose name matches namaPrinter, and
                    // the last match is kept in selectedDevice.
                    var bluetoothDevicesList =
                        BluetoothConnections().list;

                    if (bluetoothDevicesList != null) {
                        for (bluetoothConnection in bluetoothDevicesList) {
                            var device = bluetoothConnection.device;
                            Log.i("BLUETOOTH DEVICE", device.name)
                            if(device.name.equals(namaPrinter.toString())){
                                selectedDevice = bluetoothConnection.connect();
                            }
                        }
                    }
                    if(selectedDevice != null){
                        // The arguments are 203 dpi, a 48 mm print width and 32 characters per
                        // line, the width that printData formats to.
                        val printer = EscPosPrinter(
                            selectedDevice, 203, 48f, 32
                        )
                        // The connection is closed after every job, also one that fails.
                        try {
                            printer.printFormattedText(
                                receipt
                            )
                        } finally {
                            printer.disconnectPrinter();
                        }
                    }else{
                        Toast.makeText(this, "Printer Tidak Ditemukan !", Toast.LENGTH_SHORT).show()
                    }


                }catch (e: Exception) {
                    // Any failure during listing, connecting or printing shows the same "not
                    // found" message.
                    Toast.makeText(this, "Printer Tidak Ditemukan !", Toast.LENGTH_SHORT).show()
                }
            }

        }catch (e: Exception) {
        }
    }

    /**
     * selectedDevice is a field rather than a local, so a connection chosen in an earlier doPrint
     * call stays set when a later call finds no matching device.
     */
    var selectedDevice: BluetoothConnection? = null

}
