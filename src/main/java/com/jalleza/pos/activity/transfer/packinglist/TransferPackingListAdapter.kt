/*
 * Shows packing lists in a RecyclerView and opens the detail screen for the one tapped. Each row
 * shows ordersheet, packing list number and total, and a row whose no_sj is set is disabled and
 * shows a status button. A tap saves the row's no_packinglist in SharedPreference under
 * nomor_transfer_packinglist, starts TransferPackingListDetailActivity and finishes the hosting
 * activity.
 */
package com.jalleza.pos.activity.transfer.packinglist

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalleza.pos.R
import com.jalleza.pos.activity.transfer.packinglist.detail.TransferPackingListDetailActivity
import com.jalleza.pos.data.database.SharedPreference
import com.jalleza.pos.data.model.transfer_packinglist.DataTransferPackinglist

class TransferPackingListAdapter (
    val context: Context,
    var dataTransferPackinglist: ArrayList<DataTransferPackinglist>,
    val clickListener: (DataTransferPackinglist, Int, String) -> Unit
) : RecyclerView.Adapter<TransferPackingListAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return dataTransferPackinglist.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_list_transfer_packinglist, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataTransferPackinglist[position])

        // setOnClickListener makes the row clickable again after bind, so rows that bind locks
        // rely on isEnabled = false to block taps.
        holder.view.findViewById<LinearLayout>(R.id.layout_transfer_packinglist).setOnClickListener {

            // Read when the row is tapped, from the list at the bound position; no_packinglist
            // must be non-null or the tap throws NullPointerException.
            val nomor_transfer_packinglist = dataTransferPackinglist[position].no_packinglist!!
            val sharedPreference = SharedPreference(context)

            sharedPreference.removeValue("nomor_transfer_packinglist")
            sharedPreference.save("nomor_transfer_packinglist", nomor_transfer_packinglist)

            val intent = Intent(context, TransferPackingListDetailActivity::class.java)
            context.startActivity(intent)
            (context as Activity).finish()
        }
    }

    fun clear() {
        dataTransferPackinglist.clear()
        notifyDataSetChanged()
    }

    /**
     * Copies the new rows into the list the adapter was built with, so the ArrayList the activity
     * passed in is the one refilled.
     */
    fun update(newDataTransferPackinglist: List<DataTransferPackinglist>) {
        dataTransferPackinglist.clear()
        dataTransferPackinglist.addAll(newDataTransferPackinglist)
        notifyDataSetChanged()
    }

    /**
     * position must be in range or removeAt throws; the range notify that follows rebinds the rows
     * after it so their positions stay current.
     */
    fun remove(position: Int) {
        dataTransferPackinglist.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, dataTransferPackinglist.size)
    }


    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(dataTransferPackinglist: DataTransferPackinglist) {
            // Kotlin's toString on a nullable value gives the text null instead of failing, so a
            // missing ordersheet, packinglist or total still shows.
            val nomor_ordersheet = dataTransferPackinglist.no_ordersheet.toString()
            val nomor_packinglist = dataTransferPackinglist.no_packinglist.toString()
            val total = dataTransferPackinglist.total.toString()
            val no_sj = dataTransferPackinglist.no_sj

            view.findViewById<TextView>(R.id.tv_ordersheet).text = nomor_ordersheet
            view.findViewById<TextView>(R.id.tv_packinglist).text = nomor_packinglist
            view.findViewById<TextView>(R.id.tv_total).text = total

            // Null and the empty string both leave the row tappable with btn_status hidden; any
            // other value locks the row and shows btn_status.
            if (no_sj != "" && no_sj != null){
                view.findViewById<LinearLayout>(R.id.layout_transfer_packinglist).isClickable = false
                view.findViewById<LinearLayout>(R.id.layout_transfer_packinglist).isEnabled = false
                view.findViewById<Button>(R.id.btn_status).visibility = View.VISIBLE
            }else {
                // Recycled rows may have been disabled for a previous item
                view.findViewById<LinearLayout>(R.id.layout_transfer_packinglist).isEnabled = true
                view.findViewById<Button>(R.id.btn_status).visibility = View.GONE
            }
        }
    }

}
