/*
 * Shows packing lists as rows with their number and send date. Each row's button opens
 * TransferReceiptActivity with the packing-list number in the "no_pl" extra and finishes the
 * hosting screen, so context must be an Activity. The list mutators change the constructor's
 * ArrayList in place and notify the RecyclerView. Binding wires only the button, not
 * clickListener.
 */
package com.jalleza.pos.activity.transfer.receipt.list

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalleza.pos.R
import com.jalleza.pos.activity.transfer.receipt.TransferReceiptActivity
import com.jalleza.pos.data.model.packinglist.DataPackinglist

class TransferListReceiptAdapter(val context: Context, var dataPackinglist: ArrayList<DataPackinglist>,
                               val clickListener: (DataPackinglist, Int, String) -> Unit) : RecyclerView.Adapter<TransferListReceiptAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_packinglist, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataPackinglist.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataPackinglist[position])
        // The listener reads dataPackinglist at click time, using the position captured when the
        // row was bound.
        holder.view.findViewById<Button>(R.id.btn_add_packinglist).setOnClickListener {
            // A null packing-list number throws NullPointerException before any navigation
            // happens.
            val no_pl = dataPackinglist[position].no_pl!!
            val bundle = Bundle()
            bundle.putString("no_pl", no_pl)
            val intent = Intent(context, TransferReceiptActivity::class.java)
            intent.putExtras(bundle)
            // Starting an activity from an Activity context needs no new-task flag.
            context.startActivity(intent)
            (context as Activity).finish()
        }
    }

    fun clearPackinglist() {
        dataPackinglist.clear()
        notifyDataSetChanged()
    }

    fun updatePackinglist(newDataPackinglist: List<DataPackinglist>) {
        dataPackinglist.clear()
        dataPackinglist.addAll(newDataPackinglist)
        notifyDataSetChanged()
    }

    fun removePackinglist(position: Int) {
        // removeAt throws for a position outside 0 until size. The following notifications rebind
        // the rows after it so the button listeners get the current indexes.
        dataPackinglist.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, dataPackinglist.size)
    }

    class ViewHolder(val view: View): RecyclerView.ViewHolder(view) {

        fun bind(dataPackinglist: DataPackinglist) {
            // toString on a null value gives the text "null", so missing fields show as that word
            // rather than crashing.
            val no_pl = dataPackinglist.no_pl.toString()
            val date_send = dataPackinglist.tgl_kirim.toString()

            view.findViewById<TextView>(R.id.tv_title_packinglist).text = no_pl
            view.findViewById<TextView>(R.id.tv_date_send_packinglist).text = date_send
        }
    }
}
