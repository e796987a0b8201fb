/*
 * Shows the rows of one packing list as article lines and lets the user delete a row by
 * long-pressing it. A long press opens a Yes/No dialog. Yes sends a remove request through
 * TransferPackinglistApi, and only a reply with a body causes the row to be found again by its
 * id_pl_detail and removed. clear, update and remove all change the single ArrayList passed in, in
 * place, and then notify the RecyclerView.
 */
package com.jalleza.pos.activity.transfer.packinglist.detail

import android.content.Context
import android.content.DialogInterface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.jalleza.pos.R
import com.jalleza.pos.data.model.transfer_packinglist.DataTransferPackinglist
import com.jalleza.pos.rest.ErrorResponse
import com.jalleza.pos.rest.Retro
import com.jalleza.pos.rest.transfer.packinglist.TransferPackinglistApi
import com.jalleza.pos.rest.transfer.packinglist.TransferPackinglistRequest
import com.jalleza.pos.rest.transfer.packinglist.TransferPackinglistResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The ArrayList is shared with the caller, so changes made here show through the caller's
 * reference, and the other way round.
 */
class TransferPackingListDetailAdapter(
    val context:Context,
    var dataTransferPackinglist: ArrayList<DataTransferPackinglist>,
    val clickListener: (DataTransferPackinglist, Int, String) -> Unit
) : RecyclerView.Adapter<TransferPackingListDetailAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_list_article, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataTransferPackinglist.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        dataTransferPackinglist?.get(position)?.let { holder.bind(it) }
        // A new listener is set on every bind and replaces the earlier one, so each row's listener
        // holds the position from its latest bind.
        holder.view.findViewById<LinearLayout>(R.id.layout_artikel)
            .setOnLongClickListener {
                // The id is read when the press happens, not at bind time, and a row whose
                // id_pl_detail is null throws here.
                val id_pl_detail = dataTransferPackinglist?.get(position)!!.id_pl_detail!!
                showConfirmation(id_pl_detail, position)
                return@setOnLongClickListener true
            }
    }
    fun clear() {
        dataTransferPackinglist!!.clear()
        notifyDataSetChanged()
    }

    fun update(newDataTransferPackinglist: List<DataTransferPackinglist>) {
        // Because clear runs first, passing this adapter's own list as the argument would leave it
        // empty.
        dataTransferPackinglist!!.clear()
        dataTransferPackinglist!!.addAll(newDataTransferPackinglist)
        notifyDataSetChanged()
    }
class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    fun bind(dataTransferPackinglist: DataTransferPackinglist) {

        // For nomor_baru A12, ukuran M and warna Black this gives "A12 (M) Black ", with the
        // trailing space included.
        val title_article = (dataTransferPackinglist.nomor_baru+" ("+dataTransferPackinglist.ukuran+") "+dataTransferPackinglist.warna+" ")
        val jumlah = "Jumlah: "+dataTransferPackinglist.jumlah.toString()

        view.findViewById<TextView>(R.id.tv_title_article).text = title_article
        view.findViewById<TextView>(R.id.tv_stock_article).text = jumlah
    }
}

    fun remove(position: Int) {
        dataTransferPackinglist!!.removeAt(position)
        notifyItemRemoved(position)
        // Rebinds every row from the removed index onward so their long-click listeners pick up
        // the shifted positions. Without this, a later long press would use a stale position and
        // read a different row.
        notifyItemRangeChanged(position, dataTransferPackinglist?.size!!)
    }
    /**
     * The row stays in the list on network failure or an error response. Only a non-null body
     * triggers remove(), at the row's index at that time (earlier removals may have shifted it).
     */
    fun delete(id_pl_detail: String, position: Int) {
        val request = TransferPackinglistRequest()
        request.id_pl_detail = id_pl_detail

        val retro = Retro().getRetroClientInstance().create(TransferPackinglistApi::class.java)
        retro.remove(request).enqueue(object : Callback<TransferPackinglistResponse> {
            override fun onFailure(call: Call<TransferPackinglistResponse>, t: Throwable) {
                Log.e("delete Packinglist", "delete Packinglist Detail Bermasalah")

            }

            override fun onResponse(
                call: Call<TransferPackinglistResponse>,
                response: Response<TransferPackinglistResponse>
            ) {
                try {
                    if (response.body() != null) {
                        val index = dataTransferPackinglist.indexOfFirst { it.id_pl_detail == id_pl_detail }
                        // A negative index means the row has already left the list, for example
                        // after clear or update, so nothing is removed.
                        if (index >= 0) remove(index)

                    } else if (response.errorBody() != null) {
                        // The error body is parsed as ErrorResponse only so it can be logged, and
                        // no message is shown in the UI.
                        var gson = Gson()
                        val message = gson.fromJson(
                            response.errorBody()!!.charStream(),
                            ErrorResponse::class.java
                        )
                        Log.e("Error Delete", message.toString())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

    }
    private fun showConfirmation(id_pl_detail: String, position: Int) {
        val builder = AlertDialog.Builder(context)
        // The dialog is cancelable, so back or a tap outside closes it without deleting, just like
        // No.
        builder.setMessage("Yakin Ingin Hapus ?").setCancelable(true)
            .setPositiveButton("Yes", DialogInterface.OnClickListener { dialog, id ->
                delete(id_pl_detail, position)
            })
            .setNegativeButton("No", DialogInterface.OnClickListener { dialog, id ->
                dialog.dismiss()
            })
        val alert = builder.create()
        alert.show()
    }
}
