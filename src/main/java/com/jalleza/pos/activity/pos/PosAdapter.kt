/*
 * Shows cart rows in a RecyclerView and deletes one on a long press. The adapter owns one mutable
 * list: updatePos and clearPos refill or empty it, and delete sends a Retrofit request, then
 * removes the row through removePos once a reply with a body arrives. After a deletion it reads
 * the store and user ids from the "poscsib" preferences and, when its context is a PosActivity,
 * asks that activity to refresh the totals.
 */
package com.jalleza.pos.activity.pos

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.google.gson.Gson
import com.jalleza.pos.R
import com.jalleza.pos.data.model.pos.DataPos
import com.jalleza.pos.rest.ErrorResponse
import com.jalleza.pos.rest.Retro
import com.jalleza.pos.rest.pos.PosApi
import com.jalleza.pos.rest.pos.PosRequest
import com.jalleza.pos.rest.pos.PosResponse
import com.jalleza.pos.util.Converter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * dataPos is edited in place, so the list the caller passed changes along with it.
 */
class PosAdapter(
        val context: Context,
        var dataPos: ArrayList<DataPos>,
        val clickListener: (DataPos, Int, String) -> Unit
)  : RecyclerView.Adapter<PosAdapter.ViewHolder>()  {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_pos, parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = dataPos.size

    /**
     * The long-press lambda captures position at bind time, which is why removePos rebinds the
     * rows after a removed one.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dataPos[position]
        holder.bind(item)

        // long press on the card deletes the item
        holder.view.findViewById<MaterialCardView>(R.id.card_list_pos).setOnLongClickListener {
            // The !! throws if the row has no id_penjualan.
            delete(dataPos[position].id_penjualan!!, position)
            true
        }





    }


    fun clearPos() {
        dataPos.clear()
        notifyDataSetChanged()
    }

    /**
     * Replaces the list's contents rather than its reference, then redraws every row.
     */
    fun updatePos(newDataPos: List<DataPos>) {
        dataPos.clear()
        dataPos.addAll(newDataPos)
        notifyDataSetChanged()
    }

     /**
      * Removes one row with animation and rebinds the rows from position to the end, so their
      * long-press listeners capture their new positions. Example: with 4 rows, removing index 1
      * leaves 3 and rebinds from index 1 on.
      */
     fun removePos(position: Int){
        dataPos.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, dataPos.size)
    }

    class ViewHolder (val view: View) : RecyclerView.ViewHolder(view){

        fun bind(dataPos: DataPos) {
            //Title Artikel dan Size
            // 1 X Harga
            // nomor_baru
            // (ukuran)(green)

            //List Price
            //          Diskon
            //  Total

            val title_article_size =  dataPos.nomor_baru + " (" + dataPos.ukuran + ")"
            val color_article = dataPos.warna.toString()
            val qty_price = dataPos.jumlah.toString() + " x "+ Converter.rupiah(dataPos.harga_barang.toString().toDouble())
            val list_price = Converter.rupiah (dataPos.harga_barang.toString().toDouble())
            val list_discount ="("+  Converter.rupiah (dataPos.total_diskon.toString().toDouble())+")"
            // The grand total comes from the total field, not from quantity times price.
            val list_grand_total = Converter.rupiah (dataPos.total.toString().toDouble())

            view.findViewById<TextView>(R.id.tv_article_size_pos).text = title_article_size
            view.findViewById<TextView>(R.id.tv_color_pos).text=color_article
            view.findViewById<TextView>(R.id.tv_qty_price_pos).text=qty_price
            view.findViewById<TextView>(R.id.tv_list_price).text = list_price
            view.findViewById<TextView>(R.id.tv_list_discount).text = list_discount
            view.findViewById<TextView>(R.id.tv_list_grand_total).text=list_grand_total




        }
    }



    /**
     * Sends the delete for one sale id. The row is removed only after a reply with a body, while a
     * failure or an error body only logs and leaves the row in place.
     */
    fun delete(id_penjualan: String, position: Int) {
        //request data Cart
        val cartRequest = PosRequest()
        cartRequest.id_penjualan = id_penjualan
        // Earlier replies may have moved the row, so the reply looks it up again.
        val item = dataPos[position]


        val mApiService = Retro().retroClientInstance.create(PosApi::class.java)
        mApiService!!.delete(cartRequest).enqueue(object : Callback<PosResponse> {

            override fun onFailure(call: Call<PosResponse>, t: Throwable) {
                Log.e("Error delete Cart", "delete Cart Bermasalah")

            }

            override fun onResponse(call: Call<PosResponse>, response: Response<PosResponse>) {

                try {
                    if (response.body() != null) {
                        // indexOf relies on DataPos equality; -1 means the row is no longer in the
                        // list, for example after updatePos, and then nothing is removed.
                        val index = dataPos.indexOf(item)
                        if (index >= 0) removePos(index)


                        // A missing key yields null here, and toString then sends it as the text
                        // "null".
                        val sharedPref = context.getSharedPreferences("poscsib", Context.MODE_PRIVATE)
                        val id_store = sharedPref!!.getString("id_store", null)
                        val id_user = sharedPref!!.getString("id_user", null)

                        // Totals are refreshed only when the adapter is hosted by PosActivity.
                        if (context is PosActivity) {
                            context.totalCart(
                                id_store.toString(),
                                id_user.toString()
                            )
                        }

                    }
                    else if (response.errorBody() != null) {
                        val gson = Gson()
                        val error = gson.fromJson(response.errorBody()!!.charStream(), ErrorResponse::class.java)
                        Log.e("Error delete Cart", error.toString())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })

    }


}
