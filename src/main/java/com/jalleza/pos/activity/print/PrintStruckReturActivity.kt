/*
 * An Android screen that builds a 32-column plain-text return receipt and sends it to a paired
 * Bluetooth ESC/POS printer. The receipt is built from intent extras and item rows from the local
 * database, and the printer is picked by a name kept in shared preferences. onCreate and both
 * buttons run the same sequence: find the device, build the receipt, then print. printData fills
 * the shared receipt field that doPrint reads, so it must run first. A separate raw-socket path
 * (openBluetoothPrinter, beginListenData, disconnectBT) reads newline-ended text from the printer,
 * but nothing reached from onCreate calls it.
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
import com.jalleza.pos.activity.retur.ReturActivity
import com.jalleza.pos.data.database.DBHelper
import com.jalleza.pos.data.database.SharedPreference
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.Charset
import java.text.NumberFormat
import java.util.UUID
import org.apache.commons.lang3.StringUtils

class PrintStruckReturActivity : AppCompatActivity() {
    var bluetoothAdapter: BluetoothAdapter? = null
    var bluetoothSocket: BluetoothSocket? = null
    var bluetoothDevice: BluetoothDevice? = null
    var outputStream: OutputStream? = null
    var inputStream: InputStream? = null
    var thread: Thread? = null
    /**
     * Holds the bytes of the current incoming line until a newline arrives; beginListenData
     * allocates it at 1024 bytes.
     */
    lateinit var readBuffer: ByteArray
    var selectedDevice: BluetoothConnection? = null
    var lblPrinterName: TextView? = null
    /**
     * Next write index into readBuffer; it is reset to 0 after each newline so the next line
     * starts at the front.
     */
    var readBufferPosition = 0

    /**
     * Written by disconnectBT on the calling thread and read by the listener thread's loop;
     * volatile makes the stop visible to that loop.
     */
    @Volatile
    var stopWorker = false


    private var store: String? = ""
    private var transNo: String? = ""
    private var transNoRetur: String? = ""
    private var transDate: String? = ""
    private var storeNo: String? = ""
    private var cashier: String? = ""
    private var totalItem: String? = ""
    private var subTotal: String? = ""
    private var discTotal: String? = ""
    private var grandTotal: String? = ""
    /**
     * Exact bonded-device name used for matching in both FindBluetoothDevice and doPrint.
     */
    private var namaPrinter: String? = ""

    private lateinit var sharedPreference: SharedPreference

    val PERMISSION_BLUETOOTH = 1
    /**
     * Null until printData runs; doPrint sends whatever text it holds at that moment.
     */
    var receipt: String? = null
    /**
     * Uses the default locale's digit grouping, so 150000 prints as "150,000" under an English
     * locale or "150.000" under an Indonesian one.
     */
    private val nf: NumberFormat = NumberFormat.getNumberInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_print)

        sharedPreference = SharedPreference(this)
        namaPrinter = sharedPreference.getValueString("nama_printer")

        // The return number shown and printed comes from the intent extras read below, not from
        // this stored key.
        sharedPreference.removeValue("nomor_transaksi_retur")

        val b  = Bundle()
        val extras = this.intent.extras
        // subTotal, discTotal and grandTotal must be whole-number strings. Otherwise Long.valueOf
        // in printData throws, and the receipt stops before the totals.
        if (extras != null){
            store = extras.getString("informasi_toko")
            transNo = extras.getString("nomor_transaksi")
            transNoRetur = extras.getString("nomor_transaksi_retur")
            transDate = extras.getString("tanggal_transaksi")
            storeNo = extras.getString("id_store")
            cashier = extras.getString("kasir")
            subTotal = extras.getString("sub_total")
            discTotal = extras.getString("total_diskon")
            grandTotal = extras.getString("total")
            totalItem = extras.getString("total_item")
            val no_struck_front = findViewById<TextView>(R.id.no_struck)
            no_struck_front.setText(transNo)
        }

        val backHome = findViewById<Button>(R.id.btnToHome)
        val btnPrint = findViewById<Button>(R.id.btnPrintBluetooth)
        // Printing happens once as soon as the screen opens, with no button press needed.
        FindBluetoothDevice()
        printData()
        doPrint()

        // Leaving through this button prints another copy before returning to ReturActivity and
        // closing this screen.
        backHome.setOnClickListener{
            FindBluetoothDevice()
            printData()
            doPrint()

            val intent = Intent(this, ReturActivity::class.java)
            startActivity(intent)
            finish()
        }

        btnPrint.setOnClickListener{
            try{
                FindBluetoothDevice()
                printData()
                doPrint()
            }
            catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

    }


    //Mencari Bluetooth Device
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
            // Only paired devices are searched. The first one whose name equals namaPrinter wins,
            // and if none matches, bluetoothDevice keeps its earlier value.
            val pairedDevice: Set<BluetoothDevice> = bluetoothAdapter!!.getBondedDevices()
            if (pairedDevice.size > 0) {
                for (pairedDev in pairedDevice) {
                    if (pairedDev.name == namaPrinter) {
                        bluetoothDevice = pairedDev
                        break
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    //Membuka Bluetooth Sebagai Printer
    @Throws(IOException::class)
    fun openBluetoothPrinter() {
        try {
            // This is the standard Serial Port Profile UUID used for RFCOMM serial links such as
            // receipt printers.
            val uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")
            bluetoothSocket = bluetoothDevice!!.createRfcommSocketToServiceRecord(uuid)
            bluetoothSocket?.connect()
            outputStream = bluetoothSocket?.outputStream
            inputStream = bluetoothSocket?.inputStream
            // The listener is started only after inputStream is set, because the worker thread
            // reads it right away.
            beginListenData()
        } catch (e: Exception) {
        }
    }

    //Start Listen Printer Data
    fun beginListenData() {
        try {
            // The Handler is tied to the calling thread's Looper, so the posted label update runs
            // on that thread and not on the worker.
            val handler = Handler()
            // Byte 10 is the ASCII newline that ends each message from the printer.
            val delimiter: Byte = 10
            stopWorker = false
            readBufferPosition = 0
            readBuffer = ByteArray(1024)
            thread = Thread {
                // The loop polls available() and reads only what is already buffered. It ends when
                // stopWorker is set or the thread is interrupted.
                while (!Thread.currentThread().isInterrupted && !stopWorker) {
                    try {
                        val byteAvailable = inputStream!!.available()
                        if (byteAvailable > 0) {
                            val packetByte = ByteArray(byteAvailable)
                            inputStream!!.read(packetByte)
                            for (i in 0 until byteAvailable) {
                                val b = packetByte[i]
                                if (b == delimiter) {
                                    // Only the bytes collected since the last newline are copied.
                                    // For example, receiving "OK\n" leaves readBufferPosition at
                                    // 2, which yields the two-character string "OK".
                                    val encodedByte = ByteArray(readBufferPosition)
                                    System.arraycopy(
                                        readBuffer, 0,
                                        encodedByte, 0, encodedByte.size
                                    )
                                    val data: String = String(encodedByte, Charset.forName("US-ASCII"))
                                    readBufferPosition = 0
                                    //Show Data
                                    handler.post(Runnable { lblPrinterName!!.setText(data) })
                                } else {
                                    // A line longer than 1024 bytes overruns readBuffer. The
                                    // resulting exception is caught below and stops the loop.
                                    readBuffer[readBufferPosition++] = b
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Any read failure, including a closed stream after disconnectBT, ends the
                        // listener loop.
                        stopWorker = true
                    }
                }
            }
            thread!!.start()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    @Throws(IOException::class)
    fun printData(){

        try {
            val db = DBHelper(this, null)
            // The 32-dash rule matches the 32 characters per line passed to EscPosPrinter in
            // doPrint.
            val lineStrip = StringUtils.repeat("-", 32)
            val separator = ": "

            receipt = StringUtils.left("",32).toString() + "\n"
            // center pads both sides to 32 characters. "RETUR" has 5 characters, so it gets 13
            // spaces on the left and 14 on the right.
            receipt += StringUtils.center("PRLI", 32).toString() + "\n"
            receipt += StringUtils.center(store, 32).toString() + "\n"
            receipt += StringUtils.center("RETUR",32).toString() + "\n"
            receipt += lineStrip + "\n"

            // trimIndent drops the blank first and last lines and the shared indent. That leaves
            // "No #      : <number>" followed by one newline, and the blocks below use the same
            // pattern.
            receipt += """
                ${StringUtils.rightPad("No #", 10)}$separator$transNo
                
                """.trimIndent()

            receipt += """
                ${StringUtils.rightPad("Ref. No #", 10)}$separator$transNoRetur
                
                """.trimIndent()

            receipt += """
                ${StringUtils.rightPad("DATE", 10)}$separator$transDate
                
                """.trimIndent()

            receipt += """
                ${StringUtils.rightPad("STORE NO", 10)}$separator$storeNo
                
                """.trimIndent()

            receipt += """
                ${StringUtils.rightPad("CASHIER", 10)}$separator$cashier
                
                """.trimIndent()

            receipt += """
                $lineStrip
                
                """.trimIndent()

            // Each cursor row becomes one item entry: a name line, a quantity/price line, and a
            // discount line only when the discount is not zero.
            val cursor: Cursor? = db.getPrint()

            try {
                while (cursor!!.moveToNext()){
                    val nomor_baru_list: String = cursor.getString(cursor.getColumnIndex(DBHelper.NOMOR_BARU_COL))
                    val ukuran_list: String = cursor.getString(cursor.getColumnIndex(DBHelper.UKURAN_COL))
                    val warna_list: String = cursor.getString(cursor.getColumnIndex(DBHelper.WARNA_COL))
                    val harga_list: String = cursor.getString(cursor.getColumnIndex(DBHelper.HARGA_BARANG_COL))
                    val qty_list: String = cursor.getString(cursor.getColumnIndex(DBHelper.JUMLAH_COL))
                    val sub_total_list: String = cursor.getString(cursor.getColumnIndex(DBHelper.SUB_TOTAL_COL))
                    val diskon_list: String = cursor.getString(cursor.getColumnIndex(DBHelper.TOTAL_DISKON_COL))

                    receipt += "$nomor_baru_list ($ukuran_list) $warna_list\n"
                    // Quantity "2" and price "75000" give "2 X 75,000" under comma grouping.
                    val qtyHarga = "$qty_list X ${nf.format(harga_list.toLong())}"
                    // 17 columns left-aligned plus 15 right-aligned make 32 columns. rightPad
                    // never truncates, so a longer qtyHarga pushes the line past 32.
                    val data : String = StringUtils.rightPad(qtyHarga, 17) + StringUtils.leftPad("${nf.format(sub_total_list.toLong())}", 15)

                    receipt += """
                    $data
                
                    """.trimIndent()

                    if (diskon_list.toInt() != 0){
                        val diskon = nf.format(
                            diskon_list.toLong()
                        )

                        // 18 + 13 + ")" makes 32 columns. A discount of 5000 becomes "(5,000"
                        // padded on the left to 13 characters, then closed with ")".
                        val diskonText = StringUtils.leftPad("DISC", 18) + StringUtils.leftPad("($diskon", 13 ) + ")\n"
                        receipt += diskonText
                    }
                }
            } finally {
                // The cursor and database are closed even when a row fails to parse. The exception
                // then reaches the outer catch, leaving receipt with only the items added so far.
                cursor?.close()
                db.close()
            }

            receipt += """
                $lineStrip
                
                """.trimIndent()

            // A 15-character label, a colon and a 16-character right-aligned amount make 32
            // columns, for example "Rp 150,000" preceded by six spaces.
            val subTotalRight = StringUtils.rightPad("SUB TOTAL", 15)
            receipt += """
                $subTotalRight:${StringUtils.leftPad("Rp " + nf.format(java.lang.Long.valueOf(subTotal)), 16)}
                
                """.trimIndent()

            val totalDiscountRight = StringUtils.rightPad("DISCOUNT TOTAL", 15)
            receipt += """
                $totalDiscountRight:${StringUtils.leftPad("Rp " + nf.format(java.lang.Long.valueOf(discTotal)), 16)}
                
                """.trimIndent()

            val grandTotalRight = StringUtils.rightPad("GRAND TOTAL", 15)
            receipt += """
                $grandTotalRight:${StringUtils.leftPad("Rp " + nf.format(java.lang.Long.valueOf(grandTotal)), 16)}
                
                """.trimIndent()

            val totalItemRight = StringUtils.rightPad("TOTAL ITEM", 15)
            // This line uses ": " after the label, while the money totals above use a bare ":".
            receipt = "$receipt$totalItemRight$separator$totalItem Item(s)\n"

            // This block has two blank lines before the closing quotes, so trimIndent leaves the
            // dashes followed by one empty line before the footer.
            receipt += """
                $lineStrip
                
                
                """.trimIndent()

            receipt += StringUtils.center("PRICE INCLUDING TAX", 32).toString() + "\n"
            receipt += StringUtils.center("NO REFUND FOR ALL ITEMS",32).toString() + "\n"
            receipt += StringUtils.center("THANK YOU", 32).toString() + "\n"
        }catch (ex:Exception){
            ex.printStackTrace()
        }
    }



    @Throws(IOException::class)
    fun disconnectBT() {
        try {
            // stopWorker is set before the streams close, so the listener loop ends on its next
            // check rather than depending on a read error.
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
            // When the permission is missing, this call only asks for it and prints nothing;
            // printing needs a later call after the grant.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.BLUETOOTH
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                //Bluetooth permission
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.BLUETOOTH),
                    PERMISSION_BLUETOOTH
                )
            } else {
                //Printer
                val bluetoothDevicesList = BluetoothConnections().list
                if (bluetoothDevicesList != null) {
                    for (bluetoothConnection in bluetoothDevicesList) {
                        val device = bluetoothConnection.device
                        //Device Name
                        Log.i("BLUETOOTH DEVICE", device.name)
                        // Every name match calls connect(), and the last match stays in
                        // selectedDevice. That value carries over to later calls even when no
                        // device matches this time.
                        if (device.name == namaPrinter.toString()) {
                            selectedDevice = bluetoothConnection.connect()
                        }
                    }
                }
                // The field is copied into a local val so the null check can smart-cast it,
                // because a mutable var cannot be smart-cast.
                val connection = selectedDevice
                if (connection != null) {


                    //print
                    val printer = EscPosPrinter(
                        connection,
                        203,
                        48f,
                        32
                    )
                    try {
                        // receipt holds no alignment tags, so all centering and column alignment
                        // comes from the padding added in printData.
                        printer.printFormattedText(
                            receipt
                        )
                    } finally {
                        /*
                        32 untuk kertas 58mm (jumlah karakter maksimal)
                        48 untuk kertas 80mm (jumlah karakter maksimal)
                        */
                        printer.disconnectPrinter()
                    }

                } else {
                    Toast.makeText(this, "Printer Tidak Ditemukan !", Toast.LENGTH_SHORT).show()

                }
            }
        } catch (e: Exception) {
            // Any failure here, including a failed connect or missing permission APIs, shows the
            // same printer-not-found message.
            Toast.makeText(this, "Printer Tidak Ditemukan !", Toast.LENGTH_SHORT).show()
        }
    }
}
