/*
 * RecyclerView adapter that shows stock count rows from a list it clears and refills in place,
 * including the list passed to its constructor. Each row shows the number, date and total counted
 * quantity. Tapping a row saves its nomor_stockcount in SharedPreference, opens
 * StockCountDetailActivity and finishes the host screen.
 */
package com.jalleza.pos.activity.stockcount

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalleza.pos.R
import com.jalleza.pos.activity.stockcount.detail.StockCountDetailActivity
import com.jalleza.pos.data.database.SharedPreference
import com.jalleza.pos.data.model.stockcount.DataStockcountList

class StockCountAdapter(
    val context: Context,
    var dataStockcountList: ArrayList<DataStockcountList>,
    val clickListener: (DataStockcountList,Int,String) -> Unit) : RecyclerView.Adapter<StockCountAdapter.ViewHolder>() {

    class ViewHolder(val view: View):RecyclerView.ViewHolder(view){
        fun bind(dataStockcountList: DataStockcountList){
            // toString on a null field puts the text "null" on screen.
            val nomor_stockcount = "${dataStockcountList.nomor_stockcount.toString()}"
            val date = "${dataStockcountList.tanggal.toString()}"
            val total_qty_count = "${dataStockcountList.total_qtycount.toString()}"
            view.findViewById<TextView>(R.id.tv_title_first_stockcount).text = nomor_stockcount
            view.findViewById<TextView>(R.id.tv_title_second_stockcount).text = date
            view.findViewById<TextView>(R.id.tv_total_qtycount).text = "Total Qty Count : "+ total_qty_count
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_list_stockcount,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataStockcountList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataStockcountList[position])
        // A new listener replaces the old one on every bind. It reads the row from the list by
        // position when tapped.
        holder.view.findViewById<LinearLayout>(R.id.layout_stockcount).setOnClickListener {
            // The !! throws if the tapped row has no number.
            val nomor_stockcount = dataStockcountList[position].nomor_stockcount!!


            val sharedpreference = SharedPreference(context)
            sharedpreference.removeValue("nomor_stockcount")
            sharedpreference.save("nomor_stockcount", nomor_stockcount)

            // The context is cast to Activity below, so building this adapter with a non-Activity
            // context throws ClassCastException on tap.
            val intent = Intent(context,StockCountDetailActivity::class.java)
            context.startActivity(intent)
            (context as Activity).finish()
        }

    }
    fun clearStockcountList(){
        dataStockcountList.clear()
        notifyDataSetChanged()
    }
    /**
     * Replaces the whole contents, so a repeated load shows only the latest rows and never
     * duplicates.
     */
    fun updateStockcountList(newDataStockcountList:List<DataStockcountList>){
        dataStockcountList.clear()
        dataStockcountList.addAll(newDataStockcountList)
        notifyDataSetChanged()
    }

    /**
     * After removing the row, rows from that position onward are rebound so their captured
     * positions stay current.
     */
    fun removeStockcountList(position: Int){
        dataStockcountList.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position,dataStockcountList.size)
    }

}
