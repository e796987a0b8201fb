/*
 * Backs a RecyclerView list of DataStockcountList rows whose edit and delete buttons change
 * records through the remote stock-count API. Edit opens a non-cancelable dialog prefilled with
 * the row's count and note, and a positive count is sent through update. Delete asks for
 * confirmation first and then sends removeMutasi. Both requests show a progress dialog and run
 * asynchronously through Retrofit's enqueue. On success they call refreshData with the detail id
 * on the hosting StockCountMutasiActivity, when the context is one, rather than editing the
 * adapter's list, and problems end in a toast.
 */
package com.jalleza.pos.activity.stockcount.mutasi

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.jalleza.pos.R
import com.jalleza.pos.data.model.stockcount.DataStockcountList
import com.jalleza.pos.rest.ErrorResponse
import com.jalleza.pos.rest.Retro
import com.jalleza.pos.rest.stockcount.StockcountApi
import com.jalleza.pos.rest.stockcount.StockcountRequest
import com.jalleza.pos.rest.stockcount.StockcountResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * File-level state shared by all adapter instances: showCustomDialog assigns it and update's
 * success path dismisses it, so reading it before any edit dialog has been created throws
 * UninitializedPropertyAccessException.
 */
lateinit var dialog: Dialog

/**
 * The list passed in is the same object that clear, update and remove mutate in place, so the
 * caller sees those changes. clickListener receives the row, its position and a string, which is
 * empty for a row tap.
 */
class StockCountMutasiAdapter(
    val context: Context,
    var dataStockcountList: ArrayList<DataStockcountList>,
    val clickListener: (DataStockcountList, Int, String) -> Unit
) : RecyclerView.Adapter<StockCountMutasiAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_list_stockcount_mutasi,
            parent, false
        )
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataStockcountList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataStockcountList[position])
        // A tap on the row hands it to the activity's selection callback.
        holder.view.setOnClickListener { clickListener(dataStockcountList[position], position, "") }
        holder.view.findViewById<Button>(R.id.btn_edit_stockcount_mutasi)
            .setOnClickListener {
                // These non-null assertions throw NullPointerException on tap if the row lacks a
                // mutasi id, detail id, qtycount or note.
                val id_stockcount_mutasi = dataStockcountList[position].id_stockcount_mutasi!!
                val id_stockcount_detail = dataStockcountList[position].id_stockcount_detail!!
                val qtycount = dataStockcountList[position].qtycount!!
                val note = dataStockcountList[position].note!!
                showCustomDialog(
                    id_stockcount_mutasi, id_stockcount_detail,
                    qtycount, note
                )
            }
        holder.view.findViewById<Button>(R.id.btn_delete_stockcount_mutasi)
            .setOnClickListener {
                // Only the two ids are needed for deletion; a null in either throws on tap.
                val id_stockcount_mutasi = dataStockcountList[position].id_stockcount_mutasi!!
                val id_stockcount_detail = dataStockcountList[position].id_stockcount_detail!!
                showConfirmation(id_stockcount_mutasi, id_stockcount_detail)
            }
    }

    // method for clearing the data
    fun clearStockcountList() {
        // notifyDataSetChanged redraws every row, since nothing remains to animate.
        this.dataStockcountList.clear()
        notifyDataSetChanged()
    }

    // method for updating the data
    fun updateStockcountList(newDataStockcountList: List<DataStockcountList>) {
        // Clearing before addAll replaces the contents rather than appending, keeping the same
        // list object.
        this.dataStockcountList.clear()
        this.dataStockcountList.addAll(newDataStockcountList)
        notifyDataSetChanged()
    }

    // method for removing the data
    fun removeStockcountList(position: Int) {
        // position must be in 0 until size, or removeAt throws IndexOutOfBoundsException.
        this.dataStockcountList.removeAt(position)
        notifyItemRemoved(position)
        // Rows after the removed one are rebound so their click lambdas capture the shifted
        // positions instead of the old ones.
        notifyItemRangeChanged(position, this.dataStockcountList.size)
    }

    /**
     * Each call creates a new Dialog and stores it in the shared dialog variable, which update
     * later dismisses on success.
     */
    private fun showCustomDialog(
        id_stockcount_mutasi: String,
        id_stockcount_detail: String,
        qtycount: String,
        note: String
    ) {
        dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_stockcount)
        // Not cancelable, so back or outside taps do not close it; only the close button or a
        // successful update does.
        dialog.setCancelable(false)

        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT

        // The edit fields start with the row's current count and note.
        dialog.findViewById<EditText>(R.id.edt_edit_qtycount_mutasi_dialog).setText(qtycount)
        dialog.findViewById<EditText>(R.id.edt_edit_note_stockcount_mutasi_dialog).setText(note)
        dialog.findViewById<ImageButton>(R.id.bt_close_stockcount_dialog).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<Button>(R.id.btn_edit_stockcount_mutasi_dialog)
            .setOnClickListener {
                // an empty or non-numeric count is treated as 0 and rejected below
                val jumlah = dialog.findViewById<EditText>(R.id.edt_edit_qtycount_mutasi_dialog)
                    .text.toString().toIntOrNull() ?: 0
                val catatan = dialog.findViewById<EditText>(R.id.edt_edit_note_stockcount_mutasi_dialog)
                    .text.toString()
                // Examples: "abc" or "" becomes 0 and "-3" stays -3, and both show the toast; "12"
                // passes and is sent as "12".
                if (jumlah <= 0) {
                    val toast = Toast.makeText(
                        context,
                        "Count Tidak Boleh Kosong",
                        Toast.LENGTH_LONG
                    )
                    toast.show()
                } else {
                    // Sending jumlah.toString() normalizes the text, so "007" is sent as "7".
                    update(id_stockcount_mutasi, id_stockcount_detail, jumlah.toString(), catatan)
                }
            }
        dialog.show()
    }

    private fun update(
        id_stockcount_mutasi: String,
        id_stockcount_detail: String,
        qtycount: String,
        note: String
    ) {
        // The progress dialog is shown before the request; the result branches below cancel it.
        val progressDialog = ProgressDialog(context)
        progressDialog.setTitle("Sedang Memproses")
        progressDialog.setMessage("Mohon Tunggu")
        progressDialog.show()

        val request = StockcountRequest()
        request.id_stockcount_mutasi = id_stockcount_mutasi
        request.id_stockcount_detail = id_stockcount_detail
        request.qtycount = qtycount
        request.note = note

        // A new API proxy is created on each call from the client returned by Retro.
        val retro = Retro()
            .getRetroClientInstance()
            .create(StockcountApi::class.java)
        retro.update(
            request
        ).enqueue(object : Callback<StockcountResponse> {
            override fun onResponse(
                call: Call<StockcountResponse>,
                response: Response<StockcountResponse>
            ) {
                try {
                    if (response.body() != null) {
                        val body = response.body();
                        // toString turns a missing success field into "null", so only a value
                        // printing as "true" counts as success.
                        val status = body?.success.toString()
                        val message = body?.message.toString()
                        if (status == "true") {
                            progressDialog.cancel()
                            // Success closes the shared edit dialog, then asks the activity to
                            // reload the list for this detail id. On a rejected update the edit
                            // dialog stays open so the user can change the input.
                            dialog.dismiss()
                            if (context is StockCountMutasiActivity) {
                                context.refreshData(id_stockcount_detail)
                            }
                        } else {
                            progressDialog.cancel()
                            val toast = Toast.makeText(
                                context,
                                message,
                                Toast.LENGTH_LONG
                            )
                            toast.show()
                        }
                    } else if (response.errorBody() != null) {
                        val gson = Gson()
                        val message = gson.fromJson(
                            response.errorBody()!!.charStream(),
                            ErrorResponse::class.java
                        )
                        progressDialog.cancel()
                        Log.e("Error Update SM", message.toString())
                        val toast = Toast.makeText(
                            context,
                            message.message,
                            Toast.LENGTH_LONG
                        )
                        toast.show()
                    }
                } catch (e: Exception) {
                    // Exceptions thrown while reading or parsing the response land here and show a
                    // generic toast.
                    e.printStackTrace();
                    progressDialog.cancel()
                    val toast = Toast.makeText(
                        context,
                        "Terjadi Kesalahan !",
                        Toast.LENGTH_LONG
                    )
                    toast.show()
                }
            }

            // Called when no HTTP response arrived, for example on a connection failure.
            override fun onFailure(call: Call<StockcountResponse>, t: Throwable) {
                progressDialog.cancel()
                Log.e("Error update stockcount", "update Stockcount mutasi Bermasalah")
                val toast = Toast.makeText(
                    context,
                    "Koneksi Bermasalah",
                    Toast.LENGTH_LONG
                )
                toast.show()
            }
        })
    }

    /**
     * Yes runs delete; No closes this alert. Inside these lambdas the dialog parameter shadows the
     * file-level dialog, so dismiss acts on the alert only.
     */
    private fun showConfirmation(id_stockcount_mutasi: String, id_stockcount_detail: String) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage("Yakin Ingin Hapus ?")
            .setCancelable(true)
            .setPositiveButton("Yes") { dialog, id ->
                delete(id_stockcount_mutasi, id_stockcount_detail)
            }
            .setNegativeButton("No") { dialog, id ->
                dialog.dismiss();
            }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Follows update but sends only the two ids through removeMutasi. No edit dialog is involved,
     * so success only refreshes through the activity, and the row is not removed locally.
     */
    private fun delete(id_stockcount_mutasi: String, id_stockcount_detail: String) {
        val progressDialog = ProgressDialog(context)
        progressDialog.setTitle("Sedang Memproses")
        progressDialog.setMessage("Mohon Tunggu")
        progressDialog.show()

        val request = StockcountRequest()
        request.id_stockcount_mutasi = id_stockcount_mutasi
        request.id_stockcount_detail = id_stockcount_detail

        val retro = Retro()
            .getRetroClientInstance()
            .create(StockcountApi::class.java)
        retro.removeMutasi(
            request
        ).enqueue(object : Callback<StockcountResponse> {
            override fun onResponse(
                call: Call<StockcountResponse>,
                response: Response<StockcountResponse>
            ) {
                try {
                    if (response.body() != null) {
                        val body = response.body();
                        val status = body?.success.toString()
                        val message = body?.message.toString()
                        // The same "true" string check as update decides success.
                        if (status == "true") {
                            progressDialog.cancel()
                            if (context is StockCountMutasiActivity) {
                                context.refreshData(id_stockcount_detail)
                            }
                        } else {
                            progressDialog.cancel()
                            val toast = Toast.makeText(
                                context,
                                message,
                                Toast.LENGTH_LONG
                            )
                            toast.show()
                        }
                    } else if (response.errorBody() != null) {
                        // The error body is parsed as in update; a parse failure falls into the
                        // catch below.
                        val gson = Gson()
                        val message = gson.fromJson(
                            response.errorBody()!!.charStream(),
                            ErrorResponse::class.java
                        )
                        progressDialog.cancel()
                        Log.e("Error Update SM", message.toString())
                        val toast = Toast.makeText(
                            context,
                            message.message,
                            Toast.LENGTH_LONG
                        )
                        toast.show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace();
                    progressDialog.cancel()
                    val toast = Toast.makeText(
                        context,
                        "Terjadi Kesalahan !",
                        Toast.LENGTH_LONG
                    )
                    toast.show()
                }
            }

            // No HTTP response arrived, so the connection toast is shown and the list is left
            // unchanged.
            override fun onFailure(call: Call<StockcountResponse>, t: Throwable) {
                progressDialog.cancel()
                Log.e("Error update stockcount", "update Stockcount mutasi Bermasalah")
                val toast = Toast.makeText(
                    context,
                    "Koneksi Bermasalah",
                    Toast.LENGTH_LONG
                )
                toast.show()
            }
        })
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Example: artikel "A1", ukuran "M", qtycount "5" gives "A1 (M) | Qty Count: 5". String
         * templates and warna.toString() show null fields as "null".
         */
        fun bind(dataStockcountList: DataStockcountList) {
            val one =
                "${dataStockcountList.artikel} (${dataStockcountList.ukuran}) | Qty Count: ${dataStockcountList.qtycount}"
            val two = dataStockcountList.warna.toString()
            val three =
                "Note: ${dataStockcountList.note}"
            view.findViewById<TextView>(R.id.tv_one_stockcount_mutasi)
                .setText("${one}")
            view.findViewById<TextView>(R.id.tv_two_stockcount_mutasi)
                .setText("${two}")
            view.findViewById<TextView>(R.id.tv_three_stockcount_mutasi)
                .setText("${three}")
        }
    }
}
