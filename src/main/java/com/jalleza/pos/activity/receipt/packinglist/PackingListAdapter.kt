/*
 * Renders packing lists as rows with their number and send date, each with an add button. Pressing
 * the button starts the receipt screen with the row's no_pl in the extras under the key no_pl,
 * then closes the hosting activity. The adapter owns the list, and the clear, update and remove
 * methods change it in place, each followed by a notify call.
 */
package com.jalleza.pos.activity.receipt.packinglist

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
import com.jalleza.pos.activity.receipt.ReceiptActivity
import com.jalleza.pos.data.model.packinglist.DataPackinglist

class PackingListAdapter(
    val context: Context,
    var dataPackinglist: ArrayList<DataPackinglist>,
    val clickListener: (DataPackinglist, Int, String) -> Unit) :
    RecyclerView.Adapter<PackingListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_list_packinglist, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataPackinglist.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataPackinglist[position])
        holder.view.findViewById<Button>(R.id.btn_add_packinglist).setOnClickListener {
            // no_pl must be non-null here, or the !! throws when the button is pressed.
            val no_pl: String = dataPackinglist[position].no_pl!!

            val bundle = Bundle()
            bundle.putString("no_pl", no_pl)

            // The context passed in must be an Activity, because it is cast to one so the activity
            // can finish after the receipt screen starts.
            val intent = Intent(context, ReceiptActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)

            (context as Activity).finish()
        }
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(dataPackinglist: DataPackinglist) {
            // toString turns a null field into the text null rather than failing.
            val no_pl = dataPackinglist.no_pl.toString()
            val date_send = dataPackinglist.tgl_kirim.toString()

            view.findViewById<TextView>(R.id.tv_title_packinglist).text = no_pl
            view.findViewById<TextView>(R.id.tv_date_send_packinglist).text = date_send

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
        dataPackinglist.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, dataPackinglist.size)
    }

}
