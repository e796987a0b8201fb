/*
 * Prints a sales receipt on a paired Bluetooth thermal printer. onCreate reads the transaction
 * values from the launching intent, then runs the same three steps on open, on the print button
 * and on the back button: check the Bluetooth adapter, build the 32-column receipt text from those
 * values plus the rows returned by DBHelper.getPrint, and send that text through an ESC/POS
 * printer whose name matches the one saved under "nama_printer". The receipt field is shared
 * state, written by printData and read by doPrint, so printData must run first. The raw socket
 * methods keep their own stream and reader-thread state.
 */
package com.jalleza.pos.activity.print

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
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
import com.jalleza.pos.activity.pos.PosActivity
import com.jalleza.pos.data.database.DBHelper
import com.jalleza.pos.data.database.SharedPreference

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.Charset
import java.text.NumberFormat
import java.util.UUID

import org.apache.commons.lang3.StringUtils

class PrintStruckActivity : AppCompatActivity() {
    private lateinit var sharedPreference: SharedPreference
    //    value data struck
    private var transNo: String? = ""
    private var transDate: String? = ""
    private var storeNo: String? = ""
    private var store: String? = ""
    private var cashier: String? = ""
    private var totalItem: String? = ""
    private var subTotal: String? = ""
    private var discTotal: String? = ""
    private var grandTotal: String? = ""
    /**
     * Bluetooth device name compared with each paired device's name in doPrint.
     */
    private var namaPrinter: String? = ""

    //    value element
    lateinit var readBuffer: ByteArray
    /**
     * Number format of the default locale, so digit grouping on the receipt follows the device's
     * locale.
     */
    private val nf = NumberFormat.getNumberInstance()
    var bluetoothAdapter: BluetoothAdapter? = null
    var bluetoothSocket: BluetoothSocket? = null
    var bluetoothDevice: BluetoothDevice? = null
    var outputStream: OutputStream? = null
    var inputStream: InputStream? = null
    /**
     * Write index into readBuffer; reset to zero each time a newline completes a line.
     */
    var readBufferPosition: Int = 0
    /**
     * Polled by the reader thread; setting it to true ends that loop on its next pass.
     */
    var stopWorker: Boolean = false
    var lblPrinterName: TextView? = null
    var thread: Thread? = null
    /**
     * Full receipt text built by printData and sent by doPrint.
     */
    var receipt: String? = null
    /**
     * Connection opened by doPrint for the paired printer whose name matches namaPrinter.
     */
    var selectedDevice: BluetoothConnection? = null
    /**
     * Request code passed with the Bluetooth permission request.
     */
    val PERMISSION_BLUETOOTH = 1


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_print)
        sharedPreference = SharedPreference(this)

        // Read before any printing so that doPrint can match the saved printer name.
        namaPrinter  = sharedPreference.getValueString("nama_printer")

        val b = Bundle()
        b.also {
            val extras = intent.extras
            // Without extras the fields keep their empty defaults, and printData then stops at the
            // first total it tries to parse.
            if (extras != null) {
                store = extras.getString("informasi_toko")
                transNo = extras.getString("nomor_transaksi")
                transDate = extras.getString("tanggal_transaksi")
                storeNo = extras.getString("id_store")
                cashier  = extras.getString("kasir")
                subTotal = extras.getString("sub_total")
                discTotal = extras.getString("total_diskon")
                grandTotal = extras.getString("total")
                totalItem = extras.getString("total_item")

                findViewById<TextView>(R.id.no_struck).text = transNo
            }
        }

        // Printing starts as soon as the screen opens; printData must run before doPrint because
        // doPrint sends whatever receipt currently holds.
        FindBluetoothDevice()
        printData()
        doPrint()

        // Going back prints the receipt once more before it returns to PosActivity and closes this
        // screen.
        findViewById<Button>(R.id.btn_back_home).setOnClickListener{
            FindBluetoothDevice()
            printData()
            doPrint()
            val intent = Intent(this, PosActivity::class.java)
            startActivity(intent)
            finish()
        }

        // Reprint: rebuilds the receipt from the current database rows and sends it again.
        findViewById<Button>(R.id.btnPrint).setOnClickListener{
            try {
                FindBluetoothDevice()
                printData()
                doPrint()
            }catch (ex:Exception){
               ex.printStackTrace()
            }
        }
    }

    /**
     * Only warns and asks the system to enable Bluetooth; startActivityForResult does not wait, so
     * the calling print sequence goes on whatever the user answers.
     */
    fun FindBluetoothDevice() {
        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if (bluetoothAdapter == null) {
                val toast: Toast = Toast.makeText(this, "Bluetooth Tidak Aktif", Toast.LENGTH_LONG)
                toast.show()
            }
            if (!bluetoothAdapter?.isEnabled!!) {
                val toast = Toast.makeText(this, "Bluetooth Tidak Aktif", Toast.LENGTH_LONG)
                toast.show()
                val enableBT: Intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                startActivityForResult(enableBT, 0)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    @Throws(IOException::class)
    fun openBluetoothPrinter() {
        // Opens an RFCOMM socket to bluetoothDevice and keeps its streams for beginListenData and
        // disconnectBT; bluetoothDevice must already be set.
        try {
            //Standard SerialPortService ID
            val uuidSting: String = "00001101-0000-1000-8000-00805f9b34fb"
            bluetoothSocket = bluetoothDevice!!.createRfcommSocketToServiceRecord(UUID.fromString(uuidSting))
            bluetoothSocket?.connect()
            outputStream = bluetoothSocket?.outputStream
            inputStream = bluetoothSocket?.inputStream
        } catch (e: Exception) {
        }
    }

    /**
     * Starts a background thread that polls inputStream and collects bytes in readBuffer until a
     * newline, then decodes the line as US-ASCII and posts it to lblPrinterName. The Handler is
     * bound to the calling thread's looper, so this must be called from a thread that has one,
     * such as the main thread.
     */
    fun beginListenData() {
        try {
            val handler: Handler = Handler()
            //This is the ASCII code for a newline character
            val delimiter: Byte = 10
            stopWorker = false
            readBufferPosition = 0
            readBuffer = ByteArray(1024)
            thread = Thread({
                while (!Thread.currentThread().isInterrupted && !stopWorker) {
                    try {
                        // available() lets the loop read only bytes that have already arrived
                        // instead of blocking on read.
                        val byteAvailable: Int = inputStream!!.available()
                        if (byteAvailable > 0) {
                            val packetByte: ByteArray = ByteArray(byteAvailable)
                            inputStream!!.read(packetByte)
                            for (i in 0 until byteAvailable) {
                                val b: Byte = packetByte[i]
                                if (b == delimiter) {
                                    // Only the bytes before the newline are copied, and the
                                    // newline itself is never stored. Example: incoming "OK\n"
                                    // puts 'O' and 'K' in readBuffer, then yields "OK" and resets
                                    // the position.
                                    val encodedByte: ByteArray = ByteArray(readBufferPosition)
                                    System.arraycopy(
                                        readBuffer, 0,
                                        encodedByte, 0,
                                        encodedByte.size
                                    )
                                    val charset: Charset = Charset.forName("US-ASCII")
                                    val data: String = String(encodedByte, charset)
                                    readBufferPosition = 0

                                    handler.post(Runnable {
                                        lblPrinterName!!.setText(data)
                                    })
                                } else {
                                    readBuffer[readBufferPosition++] = b
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Any read error ends the loop.
                        stopWorker = true
                    }
                }
            })

            thread!!.start()
        }catch (ex:Exception){
            ex.printStackTrace()
        }

    }

    @Throws(IOException::class)
    fun printData() {
        try {
            // Both rules are 32 dashes, the line width used throughout the layout.
            val tanpa_harga = StringUtils.repeat("-", 32)
            val dengan_harga = StringUtils.repeat("-", 32)
            receipt = StringUtils.left("", 32) + "\n"
            receipt += StringUtils.center("ACME", 32) + "\n"
            // center pads the store text to 32 columns; text longer than 32 comes back unchanged.
            receipt += StringUtils.center(store, 32) + "\n"
            receipt += dengan_harga + "\n"
            // trimIndent drops the opening and closing blank lines and the shared indentation, so
            // the blank line before the closing quotes leaves one trailing newline; each later
            // block ends the same way. Each label is padded to 10 columns before its colon.
            receipt +="""
                ${StringUtils.rightPad("No #", 10)}: $transNo
                ${StringUtils.rightPad("DATE", 10)}: $transDate
                ${StringUtils.rightPad("STORE NO", 10)}: $storeNo
                ${StringUtils.rightPad("CASHIER", 10)}: $cashier
                $dengan_harga
                
                """.trimIndent()
            
            // Each row from getPrint becomes one item block; the cursor and the database are
            // closed even if a row fails to parse.
            var db = DBHelper(this,null)
            var cursor: Cursor = db.getPrint()!!

            try {
                while (cursor.moveToNext()) {
                    val nomor_baru_list = cursor.getString(cursor.getColumnIndex(DBHelper.NOMOR_BARU_COL))
                    val ukuran_list = cursor.getString(cursor.getColumnIndex(DBHelper.UKURAN_COL))
                    val warna_list = cursor.getString(cursor.getColumnIndex(DBHelper.WARNA_COL))
                    var harga_list = cursor.getString(cursor.getColumnIndex(DBHelper.HARGA_BARANG_COL))
                    val qty_list = cursor.getString(cursor.getColumnIndex(DBHelper.JUMLAH_COL))
                    val sub_total_list = cursor.getString(cursor.getColumnIndex(DBHelper.SUB_TOTAL_COL))
                    val diskon_list = cursor.getString(cursor.getColumnIndex(DBHelper.TOTAL_DISKON_COL))
                    receipt += "$nomor_baru_list ($ukuran_list) $warna_list\n"
                    // Quantity and unit price fill the left 17 columns and the row subtotal fills
                    // the right 15, making 32. Example with comma grouping: quantity 2, price
                    // 150000 and subtotal 300000 give "2 X 150,000" padded to 17, then "300,000"
                    // left-padded to 15.
                    val qtyHarga = (qty_list + " X "+ nf.format(java.lang.Long.parseLong(harga_list)))

                    receipt += """
                        ${StringUtils.rightPad(qtyHarga, 17)}${StringUtils.leftPad(nf.format(java.lang.Long.parseLong(sub_total_list)),15)}
                    
                        """.trimIndent()
                    // A discount line appears only for rows with a non-zero discount; "DISC"
                    // right-aligned in 18 columns, then "(" and the amount in 13, then ")", again
                    // makes 32 characters, so 25000 prints as (25,000).
                    if(Integer.parseInt(diskon_list) != 0){
                        val diskon = nf.format(java.lang.Long.parseLong(diskon_list))
                        receipt += StringUtils.leftPad("DISC",18) + StringUtils.leftPad("("+diskon,13)+")" +"\n"
                    }
                }
            } finally {
                cursor.close()
                db.close()
            }

            receipt += """
            $tanpa_harga
            
            """.trimIndent()

            // Each total uses a 15-column label, a colon and a 16-column right-aligned amount: 15
            // + 1 + 16 = 32.
            receipt += """
                ${StringUtils.rightPad(("SUB TOTAL"),15)}:${StringUtils.leftPad(("Rp " + nf.format(subTotal!!.toLong())), 16)}
                
                """.trimIndent()

            receipt += """
                ${StringUtils.rightPad(("DISCOUNT TOTAL"),15)}:${StringUtils.leftPad(("Rp " + nf.format(discTotal!!.toLong())), 16)}
                
                """.trimIndent()

            receipt += """
                ${StringUtils.rightPad(("GRAND TOTAL"),15)}:${StringUtils.leftPad(("Rp " + nf.format(grandTotal!!.toLong())), 16)}
                
                """.trimIndent()

            // The item count follows a colon and a space, with no right alignment.
            receipt += StringUtils.rightPad(("TOTAL ITEM"),15) + ": " + totalItem + " Item(s)"  + "\n"

            receipt += """
            $dengan_harga
            
            
            """.trimIndent()

            receipt += StringUtils.center("PRICE INCLUDING TAX", 32) + "\n"
            receipt += StringUtils.center("NO REFUND FOR ALL ITEMS", 32) + "\n"
            receipt += StringUtils.center("THANK YOU", 32) + "\n"

        } catch (ex: Exception) {
            // Reached on a parse failure or a null total; receipt keeps the lines added so far,
            // and doPrint still sends that partial text.
            ex.printStackTrace()
        }
    }

    @Throws(IOException::class)
    fun disconnectBT() {
        try {
            // Stops the reader thread before its stream is closed, then closes both streams and
            // the socket.
            stopWorker = true
            outputStream!!.close()
            inputStream!!.close()
            bluetoothSocket!!.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun doPrint() {
        try {
            // Without the BLUETOOTH permission this call only requests it and prints nothing; the
            // next print attempt checks again.
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH)!= PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.BLUETOOTH), PERMISSION_BLUETOOTH)
            } else{
                // Walks every paired device in the library's list and connects to each one whose
                // name equals namaPrinter; with several matches the last connection is kept.
                val bluetoothDevices = BluetoothConnections().list
                if (null != bluetoothDevices) {
                    for (printer in bluetoothDevices) {
                        val device = printer.device
                        Log.i("BLUETOOTH DEVICE", device.name)
                        if(device.name == namaPrinter.toString()) {
                            selectedDevice = printer.connect()
                        }
                    }
                }
                if (null != selectedDevice)     {
                    // The arguments are 203 dpi, a paper width of 48 mm and 32 characters per
                    // line, the width the receipt layout assumes.
                    val printer = EscPosPrinter(selectedDevice, 203, 48f, 32)
                    try {
                        printer.printFormattedText(receipt)
                    } finally {
                        printer.disconnectPrinter()
                    }
                }else{
                    Toast.makeText(this,"Printer Tidak Ditemukan !",Toast.LENGTH_SHORT).show()
                }
            }
        }catch (e: Exception) {
            // Any failure in lookup, connection or printing shows the same not-found message.
            Toast.makeText(this,"Printer Tidak Ditemukan !",Toast.LENGTH_SHORT).show()
        }
    }

}
