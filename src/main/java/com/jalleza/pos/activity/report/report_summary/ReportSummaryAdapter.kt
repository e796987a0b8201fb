/*
 * Lists report summary rows in a RecyclerView, and on a row's print button fetches that
 * transaction's receipt data from the server and prints it on a paired Bluetooth ESC/POS printer.
 * Control runs from the button to print, then through the Retrofit callback, which writes the item
 * rows with DBHelper and copies the header values into adapter fields. It then calls
 * FindBluetoothDevice, printData and doPrint in that order. printData reads those stored rows and
 * header fields back into the 32-column receipt string, and doPrint sends that string to the
 * printer whose saved name matches. Item rows and header fields must therefore be set before
 * printData runs, and receipt must be built before doPrint.
 */
package com.jalleza.pos.activity.report.report_summary

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dantsu.escposprinter.EscPosPrinter
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnections
import com.google.gson.Gson
import com.jalleza.pos.R
import com.jalleza.pos.data.database.DBHelper
import com.jalleza.pos.data.database.SharedPreference
import com.jalleza.pos.data.model.print.DataPrint
import com.jalleza.pos.data.model.report.summary.DataReportSummary
import com.jalleza.pos.rest.ErrorResponse
import com.jalleza.pos.rest.Retro
import com.jalleza.pos.rest.pos.PosApi
import com.jalleza.pos.rest.pos.PosRequest
import com.jalleza.pos.rest.pos.PosResponse
import com.jalleza.pos.util.Converter

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.NumberFormat

import org.apache.commons.lang3.StringUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The adapter keeps the caller's ArrayList rather than a copy, so the clear, update and remove
 * methods change that same list in place.
 */
class ReportSummaryAdapter(
    val context: Context, var dataReportSummary: ArrayList<DataReportSummary>,
    val clickListener: (DataReportSummary, Int, String) -> Unit
) : RecyclerView.Adapter<ReportSummaryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_list_report_summary, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataReportSummary.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // bind fills the text views, while the click listener set below captures this bind-time
        // position and reads the list again when the button is tapped.
        holder.bind(dataReportSummary[position])

        holder.view.findViewById<Button>(R.id.btn_print_struck_report).setOnClickListener{
            // The !! throws if the row has no transaction number, and the exception is not caught
            // here.
            print(dataReportSummary[position].nomor_transaksi!!)
        }
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        @SuppressLint("SetTextI18n")
        fun bind(dataReportSummary: DataReportSummary) {

            val title_line_first_report = dataReportSummary.nomor_transaksi.toString()
            val title_line_two_report = dataReportSummary.tgl_transaksi.toString()
            val title_line_three_report = "Qty: "+dataReportSummary.jumlah
            val sub_total = Converter.rupiah(dataReportSummary.sub_total.toString().toDouble())
            val total_diskon = "("+ Converter.rupiah(dataReportSummary.total_diskon.toString().toDouble())+")"
            val total = Converter.rupiah(dataReportSummary.total.toString().toDouble())

            view.findViewById<TextView>(R.id.tv_line_first_report).text = title_line_first_report
            view.findViewById<TextView>(R.id.tv_line_two_report).text = title_line_two_report
            view.findViewById<TextView>(R.id.tv_line_three_report).text = title_line_three_report
            view.findViewById<TextView>(R.id.tv_list_sub_total_report).text = sub_total
            view.findViewById<TextView>(R.id.tv_list_total_diskon_report).text = total_diskon
            view.findViewById<TextView>(R.id.tv_list_total_report).text = total

        }
    }

    fun clearReportSummary() {
        dataReportSummary.clear()
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateReportSummary(newDataReportSummary: List<DataReportSummary>) {
        dataReportSummary.clear()
        dataReportSummary.addAll(newDataReportSummary)
        notifyDataSetChanged()
    }

    fun removeReportSummary(position: Int) {
        dataReportSummary.removeAt(position)
        // Later rows shift down by one, and notifyItemRangeChanged rebinds them from this position
        // on. Their click listeners then capture the new positions instead of pointing at the
        // wrong transaction.
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, dataReportSummary.size)
    }

    //PRINT

    var bluetoothAdapter : BluetoothAdapter? = null
    /**
     * Request code passed to requestPermissions when doPrint finds the Bluetooth permission
     * missing.
     */
    val PERMISSION_BLUETOOTH = 1
    var bluetoothDevice : BluetoothDevice? = null
    var lblPrinterName : TextView? = null
    var bluetoothSocket : BluetoothSocket? = null
    var outputStream : OutputStream? = null
    var inputStream : InputStream? = null
    private var sharedPreference : SharedPreference? = null

    var thread: Thread? = null
    lateinit var readBuffer: ByteArray
    var readBufferPosition = 0
    @Volatile
    var stopWorker = false

    private val nf = NumberFormat.getNumberInstance()

    /**
     * Set from the response header in print's success path and read by printData. They keep their
     * values between prints.
     */
    private var store: String? = ""
    private var transNo: String? = ""
    private var transDate: String? = ""
    private var storeNo: String? = ""
    private var cashier: String? = ""
    private var totalItem: String? = ""
    private var subTotal: String? = ""
    private var discTotal: String? = ""
    private var grandTotal: String? = ""


    /**
     * Name of the saved printer. doPrint compares each paired device's name against it.
     */
    private var namaPrinter: String? = ""
    var selectedDevice: BluetoothConnection? = null
    /**
     * Built up by printData and sent as one block of text by doPrint.
     */
    var receipt: String? = null



    /**
     * Shows a progress dialog, then requests the receipt data for nomor_transaksi. Every outcome
     * closes the dialog: success after printing, an error body, any exception in the callback, and
     * a network failure. Printing happens inside the response callback.
     */
    fun print(nomor_transaksi : String)
    {
        // CREATE PROGRESS DIALOG
        val progress_dialog = ProgressDialog(context)
        progress_dialog.setTitle("Sedang Memproses")
        progress_dialog.setMessage("Mohon Tunggu")
        progress_dialog.setProgressStyle(-2)
        progress_dialog.show()



        //REQUEST DATANYA
        val request = PosRequest()

        request.nomor_transaksi = nomor_transaksi



        //REQUEST
        val api = Retro().retroClientInstance.create(PosApi::class.java)
        // Retrofit runs these callbacks on the main thread, so showing toasts and cancelling the
        // dialog here needs no thread switch.
        api.print(request).enqueue(object : Callback<PosResponse> {
            override fun onResponse(call: Call<PosResponse>, response: Response<PosResponse>) {
                try {
                    if (response.body() != null) {
                        // TAMBAHKAN KE SQLITE BARANG
                        var total_data: Int? = response.body()?.items?.count()
                        var data: List<DataPrint>? = response.body()?.items

                        val db = DBHelper(context, null)

                        // This runs before any addPrint call, so the rows written below start from
                        // whatever state clearDB leaves the table in.
                        db.clearDB()

                        // items must be non-null. Otherwise this throws, and the outer catch
                        // closes the dialog and shows an error.
                        for (i in 0 until total_data!!) {
                            // Each field is stored as text, and a null field is stored as "null",
                            // which then makes printData's toLong()/toInt() throw.
                            val nomor_baru: String = data?.get(i)?.nomor_baru.toString()
                            val ukuran: String = data?.get(i)?.ukuran.toString()
                            val jumlah: String = data?.get(i)?.jumlah.toString()
                            val harga_barang: String = data?.get(i)?.harga_barang.toString()
                            val sub_total: String = data?.get(i)?.sub_total.toString()
                            val warna: String = data?.get(i)?.warna.toString()
                            val total_diskon: String = data?.get(i)?.total_diskon.toString()

                            db.addPrint(nomor_baru,ukuran,jumlah,harga_barang,sub_total,warna,total_diskon)
                        }

                        // If the header is missing, every field below becomes null, and printData
                        // later fails on subTotal!!, which sends control to the catch below.
                        val header= response.body()?.header

                        store = header?.informasi_toko_header_print
                        transNo = header?.nomor_transaksi_header_print
                        transDate = header?.tanggal_transaksi_header_print
                        storeNo = header?.id_store_header_print
                        cashier = header?.kasir_header_print

                        totalItem = header?.total_item_header_print
                        subTotal = header?.sub_total_header_print
                        discTotal = header?.total_diskon_header_print
                        grandTotal = header?.total_header_print

                        //PRINT

                        var sharedPref = context.getSharedPreferences("poscsib", Context.MODE_PRIVATE)
                        // With no saved name, getString returns null and toString() turns it into
                        // the text "null", so doPrint will look for a device with that name.
                        namaPrinter = sharedPref.getString("nama_printer", null).toString()

                        //FIND BLUETOOTH DEVIXE
                        FindBluetoothDevice()
                        //PRINT DATA
                        printData()
                        //DO PRINT
                        doPrint()

                        // CANCEL
                        progress_dialog.cancel()
                    }
                    else if(response.errorBody() != null){
                        // Parsing error
                        val gson = Gson()
                        // An error body that is not valid ErrorResponse JSON throws here, and the
                        // outer catch closes the dialog and shows an error.
                        val message = gson.fromJson(response.errorBody()!!.charStream(), ErrorResponse::class.java)
                        progress_dialog.cancel()
                        val toast = Toast.makeText(context, message.message, Toast.LENGTH_LONG)
                        toast.show()
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    progress_dialog.cancel()
                    Toast.makeText(context, "Terjadi Kesalahan !", Toast.LENGTH_LONG).show()
                }
            }

            // Called when the request cannot complete, such as when there is no connection or the
            // response cannot be converted.
            override fun onFailure(call: Call<PosResponse>, t: Throwable) {

                progress_dialog.cancel()
                val toast = Toast.makeText(context, "Server Dalam Gangguan", Toast.LENGTH_LONG)
                toast.show()
            }
        })
    }


    /**
     * Only warns, and never stops the print. With no adapter, the first toast shows, then
     * isEnabled() on the null !! throws, and the catch here just logs it.
     */
    fun FindBluetoothDevice()
    {
        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

            if(bluetoothAdapter == null)
            {
                val toast = Toast.makeText(context, "Bluetooth Tidak Aktif", Toast.LENGTH_LONG)
                toast.show()
            }

            if(!bluetoothAdapter!!.isEnabled())
            {
                val toast = Toast.makeText(context, "Bluetooth Tidak Aktif", Toast.LENGTH_LONG)
                toast.show()
            }

        }catch (ex : Exception)
        {
            ex.printStackTrace()
        }
    }

    @Throws(IOException::class)
    fun printData()
    {
        try
        {

            val separator = ": "

            val lineStrip = StringUtils.repeat("-", 32)
            // Each block below is wrapped as tabMax + content + tabMax + tabMax and then
            // trimIndent(). This drops the blank first and last lines and strips the 16-space
            // indent, leaving the content and its newline.
            val tabMax = "\n                "

            receipt= StringUtils.left("", 32)+"\n"
            receipt += StringUtils.center("PRLI", 32)+"\n"
            receipt += StringUtils.center(store, 32)+"\n"

            // each trimIndent() block yields its content line followed by "\n"
            receipt += lineStrip+"\n"+
                    "$tabMax${StringUtils.rightPad("No #", 10)}${separator}${transNo}$tabMax$tabMax"
                        .trimIndent()+
                    "$tabMax${StringUtils.rightPad("DATE", 10)}${separator}${transDate}$tabMax$tabMax"
                        .trimIndent()+
                    "$tabMax${StringUtils.rightPad("STORE NO", 10)}${separator}${storeNo}$tabMax$tabMax"
                        .trimIndent()+
                    "$tabMax${StringUtils.rightPad("CASHIER", 10)}${separator}${cashier}$tabMax$tabMax"
                        .trimIndent()+
                    "$tabMax$lineStrip$tabMax$tabMax"
                        .trimIndent()



            val db = DBHelper(context,null)
            val cursor: Cursor? = db.getPrint()

            try
            {
                // A null cursor makes !! throw, but the finally block still runs and closes the
                // database before the exception goes on.
                while (cursor!!.moveToNext())
                {
                    val nomor_baru_list = cursor.getString(cursor.getColumnIndex(DBHelper.NOMOR_BARU_COL))
                    val ukuran_list = cursor.getString(cursor.getColumnIndex(DBHelper.UKURAN_COL))
                    val warna_list = cursor.getString(cursor.getColumnIndex(DBHelper.WARNA_COL))
                    val harga_list = cursor.getString(cursor.getColumnIndex(DBHelper.HARGA_BARANG_COL))
                    val qty_list = cursor.getString(cursor.getColumnIndex(DBHelper.JUMLAH_COL))
                    val sub_total_list = cursor.getString(cursor.getColumnIndex(DBHelper.SUB_TOTAL_COL))
                    val diskon_list = cursor.getString(cursor.getColumnIndex(DBHelper.TOTAL_DISKON_COL))

                    //word nomor baru ukuran
                    receipt += "${nomor_baru_list} (${ukuran_list}) ${warna_list}"+"\n"
                    //QTY * HARGA
                    val qtyHarga =
                        "$qty_list X ${nf.format(harga_list.toLong())}"
                    // The quantity text is padded to 17 and the subtotal right-aligned in 15,
                    // giving 32 columns. In a comma-grouping locale, qty 2 at 150000 gives "2 X
                    // 150,000" then "300,000" at the right edge. Grouping follows the default
                    // locale, and a stored "null" or decimal text makes toLong() throw.
                    receipt += (tabMax+
                            "${StringUtils.rightPad(qtyHarga, 17)}"+
                            "${StringUtils.leftPad(nf.format(sub_total_list.toLong()), 15)}"+
                            "$tabMax$tabMax").trimIndent()
                    // The discount line is printed only for a nonzero discount. It is 18 + 13 + 1
                    // = 32 columns, with the amount shown in parentheses.
                    if (diskon_list.toInt() != 0)
                    {
                        val diskon = nf.format(diskon_list.toLong())
                        receipt+= StringUtils.leftPad("DISC", 18) +
                                StringUtils.leftPad("(${diskon}", 13)+")"+"\n"
                    }
                }
            }
            finally
            {
                cursor?.close()
                db.close()
            }

            receipt += ("$tabMax" + lineStrip + "$tabMax$tabMax").trimIndent()

            // The label is padded to 15, then ":", then the amount right-aligned in 16, for 32
            // columns. The header totals must be whole-number text, or toLong() throws. The
            // failure then goes on to print's catch, so no partial receipt is printed.
            receipt += ("$tabMax"+
                    "${StringUtils.rightPad("SUB TOTAL", 15)}"+
                    ":"+
                    "${StringUtils.leftPad("Rp ${nf.format(subTotal!!.toLong())}", 16)}"+
                    "$tabMax$tabMax").trimIndent()

            receipt += ("$tabMax"+
                    "${StringUtils.rightPad("DISCOUNT TOTAL", 15)}"+
                    ":"+
                    "${StringUtils.leftPad("Rp ${nf.format(discTotal!!.toLong())}", 16)}"+
                    "$tabMax$tabMax").trimIndent()

            receipt += ("$tabMax"+
                    "${StringUtils.rightPad("GRAND TOTAL", 15)}"+
                    ":"+
                    "${StringUtils.leftPad("Rp ${nf.format(grandTotal!!.toLong())}", 16)}"+
                    "$tabMax$tabMax").trimIndent()
            // This yields e.g. "TOTAL ITEM     : 5 Item(s)".
            receipt += ("" +
                    "${StringUtils.rightPad("TOTAL ITEM", 15)}"+separator+
                    totalItem+" Item(s)"+"\n")

            // With three trailing tabMax, trimIndent keeps one inner blank line, so this adds the
            // dashes followed by an empty line before the footer.
            receipt += ("$tabMax$lineStrip" +
                    "$tabMax$tabMax$tabMax").trimIndent()

            receipt += StringUtils.center("PRICE INCLUDING TAX", 32)+"\n"
            receipt += StringUtils.center("NO REFUND FOR ALL ITEMS", 32)+"\n"
            receipt += StringUtils.center("THANK YOU", 32)+"\n"

        }catch (ex : Exception)
        {
            ex.printStackTrace()
            // Rethrowing after logging makes print's catch close the dialog and show the error
            // toast.
            throw ex
        }
    }

    public fun doPrint()
    {
        try
        {
            // When the permission is missing, this only requests it and prints nothing, so the
            // user has to tap print again after granting it. A context that is not an Activity
            // throws on the cast, and the catch below shows the not-found toast.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                // get permission
                ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.BLUETOOTH), PERMISSION_BLUETOOTH)
            } else {
                // do printing...
                val printerList = BluetoothConnections().list

                // Each paired device whose name equals the saved printer name is connected, and
                // the last match is kept in selectedDevice.
                if(printerList != null)
                {
                    for (bluetoothConnection in printerList)
                    {
                        val device = bluetoothConnection.device
                        Log.i("BLUETOOTH DEVICE", device.name)
                        if(device.name == namaPrinter.toString())
                        {
                            selectedDevice = bluetoothConnection.connect()
                        }
                    }
                }
                if (selectedDevice != null)
                {
                    // The arguments are 203 dpi, a 48 mm print width and 32 characters per line,
                    // matching the 32 columns printData pads to.
                    val printer = EscPosPrinter(selectedDevice, 203, 48f, 32)

                    try
                    {
                        printer.printFormattedText(receipt)
                    }
                    finally
                    {
                        // Disconnecting in finally releases the Bluetooth connection even when
                        // printFormattedText throws.
                        printer.disconnectPrinter()
                    }
                }
                else
                {
                    Toast.makeText(context,"Printer Tidak Ditemukan !",Toast.LENGTH_SHORT).show()
                }
            }
        }catch (ex : Exception)
        {
            // Any failure here, including a connection or printing error, shows the same
            // printer-not-found toast and is not logged.
            Toast.makeText(context,"Printer Tidak Ditemukan !",Toast.LENGTH_SHORT).show()
        }
    }
}
