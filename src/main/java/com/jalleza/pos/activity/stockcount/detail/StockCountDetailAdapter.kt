/*
 * Shows the rows of one stock count as cards, each listing article with size, colour, stock
 * quantity and counted quantity. A tap opens StockCountMutasiActivity with that row's
 * id_stockcount_detail and finishes the hosting screen. A long press asks for confirmation, then
 * sends a remove request through Retro and drops the row once the server answers with a body. The
 * clear, update and remove methods change the passed-in ArrayList in place, so any other holder of
 * that list sees the same changes.
 */
package com.jalleza.pos.activity.stockcount.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.google.gson.Gson
import com.jalleza.pos.R
import com.jalleza.pos.activity.stockcount.mutasi.StockCountMutasiActivity
import com.jalleza.pos.data.model.stockcount.DataStockcountList
import com.jalleza.pos.rest.ErrorResponse
import com.jalleza.pos.rest.Retro
import com.jalleza.pos.rest.stockcount.StockcountApi
import com.jalleza.pos.rest.stockcount.StockcountRequest
import com.jalleza.pos.rest.stockcount.StockcountResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StockCountDetailAdapter(
        val context: Context,
        var dataStockcountList: ArrayList<DataStockcountList>,
        val clickListener: (DataStockcountList, Int, String) -> Unit
) : RecyclerView.Adapter<StockCountDetailAdapter.ViewHolder>() {

    /**
     * The row is inflated without attaching it to the parent; RecyclerView attaches it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_stockcount_detail, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataStockcountList.size
    }

    /**
     * Both listeners capture the position of this bind. They stay correct after a removal only
     * because removeStockcountList rebinds every later row.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataStockcountList[position])

        holder.view.findViewById<MaterialCardView>(R.id.card_list_stockcount_detail).setOnClickListener {
            // The id must be non-null, or the !! throws when the card is tapped.
            val id_stockcount_detail = dataStockcountList[position].id_stockcount_detail!!
            run {
                val bundle = Bundle()
                bundle.putString("id_stockcount_detail", id_stockcount_detail)
                val intent = Intent(context, StockCountMutasiActivity::class.java)
                intent.putExtras(bundle)
                // The context is cast to Activity so it can be finished; an adapter built with a
                // non-Activity context throws ClassCastException here after starting the new
                // screen.
                context.startActivity(intent)
                (context as Activity).finish()
            }
        }
        holder.view.findViewById<MaterialCardView>(R.id.card_list_stockcount_detail).setOnLongClickListener {
            val id_stockcount_detail = dataStockcountList[position].id_stockcount_detail!!
            showConfirmation(id_stockcount_detail, position)
            // Returning true consumes the long press, so the tap handler does not also open the
            // mutasi screen.
            true
        }

    }

    fun clearStockcountList() {
        dataStockcountList.clear()
        // A full rebind is needed here because every row is gone at once.
        notifyDataSetChanged()
    }

    /**
     * The list keeps its identity, with contents replaced, so references held elsewhere stay in
     * step.
     */
    fun updateStockcountList(newDataStockcountList: List<DataStockcountList>) {
        dataStockcountList.clear()
        dataStockcountList.addAll(newDataStockcountList)
        notifyDataSetChanged()
    }

    /**
     * The position must be within the current list, or removeAt throws IndexOutOfBoundsException.
     */
    fun removeStockcountList(position: Int){
        dataStockcountList.removeAt(position)
        notifyItemRemoved(position)
        // The rows after the removed one are rebound so their captured positions shift down. For
        // example, removing index 1 of 4 makes the old rows 2 and 3 rebind as 1 and 2.
        notifyItemRangeChanged(position, dataStockcountList.size)
    }

    /**
     * The row is removed only when the server returns a body, at its index at that time (earlier
     * removals may have shifted it). On network failure or an error body the row stays and the
     * error is only logged.
     */
    fun delete(id_stockcount_detail: String, position: Int) {
        val request = StockcountRequest()
        request.id_stockcount_detail = id_stockcount_detail

        val service = Retro().getRetroClientInstance().create(StockcountApi::class.java)
        service.remove(request).enqueue(object : Callback<StockcountResponse> {
            override fun onFailure(call: Call<StockcountResponse>, t: Throwable) {
                Log.e("Error delete Stockcount", "delete Stockcount Detail Bermasalah")
            }
            override fun onResponse(call: Call<StockcountResponse>, response: Response<StockcountResponse>) {
                try {
                    // Any non-null body counts as success; its content is not inspected.
                    if (response.body() != null) {
                        val index = dataStockcountList.indexOfFirst { it.id_stockcount_detail == id_stockcount_detail }
                        if (index >= 0) removeStockcountList(index)
                    } else if (response.errorBody() != null) {
                        // A body that is not valid JSON for ErrorResponse throws here and ends in
                        // the catch below.
                        val errorResponse = Gson().fromJson(response.errorBody()!!.charStream(), ErrorResponse::class.java)
                        Log.e("Error delete Stockcount", errorResponse.toString())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * The position is only forwarded; delete finds the row again by id when the reply arrives.
     */
    private fun showConfirmation(id_stockcount_detail : String, position: Int) {
        val builder = AlertDialog.Builder(context)

        // Set the alert dialog yes button click listener
        builder.setMessage("Yakin Ingin Hapus ?").setCancelable(true)
                .setPositiveButton("Yes") { dialog, which ->
                    delete(id_stockcount_detail, position)
                }
                .setNegativeButton("No") { dialog, which -> dialog.dismiss() }
        val alert = builder.create()
        alert.show()
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(dataStockcountList: DataStockcountList) {
            // Shows the article with the size in brackets, for example "A1 (40)".
            val artikelUkuran = dataStockcountList.artikel + " (" + dataStockcountList.ukuran + ")"
            val warna = dataStockcountList.warna.toString()
            val qtyStock = "Qty Stock: " + dataStockcountList.qtystock
            val qtyCount = "Qty Count: " + dataStockcountList.qtycount
            view.findViewById<TextView>(R.id.tv_line_two_scd).text = artikelUkuran
            view.findViewById<TextView>(R.id.tv_line_third_scd).text = warna
            view.findViewById<TextView>(R.id.tv_value_stock_scd).text = qtyStock
            view.findViewById<TextView>(R.id.tv_value_count_scd).text = qtyCount
        }

    }
}
