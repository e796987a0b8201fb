/*
 * Shows the items in a pending return's cart in a RecyclerView and lets a long press delete one on
 * the server. The activity fills or empties the list through updateRetur and clearRetur, and
 * ViewHolder.bind draws each row from one DataRetur. A long press reads the store and user ids
 * from the "poscsib" preferences and calls delete, which sends the group id to the return API
 * asynchronously. The row is removed locally only when the server replies with a body. A
 * ReturActivity host is then asked to recompute its total and reload the list.
 */
package com.jalleza.pos.activity.retur

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.google.gson.Gson
import com.jalleza.pos.R
import com.jalleza.pos.data.model.retur.DataRetur
import com.jalleza.pos.rest.ErrorResponse
import com.jalleza.pos.rest.Retro
import com.jalleza.pos.rest.retur.ReturApi
import com.jalleza.pos.rest.retur.ReturRequest
import com.jalleza.pos.rest.retur.ReturResponse
import com.jalleza.pos.util.Converter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * dataRetur is changed in place by updateRetur, clearRetur and removeRetur, so a list the caller
 * passed in changes along with the adapter.
 */
class ReturAdapter(
    val context: Context, var dataRetur: ArrayList<DataRetur>,
    val clickListener: (DataRetur, Int, String) -> Unit
) :
    RecyclerView.Adapter<ReturAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing false for attachToRoot leaves it to the RecyclerView to attach the row.
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_list_pos, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = dataRetur.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.bind(dataRetur[position])

        dataRetur[position].jumlah!!

        // Long press removes the item from the temporary return cart
        holder.view.findViewById<MaterialCardView>(R.id.card_list_pos).setOnLongClickListener {

            // group_retur identifies the cart entry on the server, and a null value throws here
            // when the row is long-pressed rather than when it is bound.
            val group_retur = dataRetur[position].group_retur!!
            val sharedPref: SharedPreferences =
                context.getSharedPreferences("poscsib", Context.MODE_PRIVATE)
            // If the key is missing, toString turns the null into the text "null", and that text
            // is what gets sent.
            val id_store = sharedPref.getString("id_store", null).toString()
            val id_user = sharedPref.getString("id_user", null).toString()

            delete(id_store, id_user, group_retur, position)
            // Returning true consumes the long press, so no ordinary click follows it.
            return@setOnLongClickListener true
        }
    }


    fun clearRetur() {
        dataRetur.clear()
        notifyDataSetChanged()
    }

    /**
     * Copies the new items into the existing list and rebinds every row.
     */
    fun updateRetur(newDataRetur: List<DataRetur>) {
        dataRetur.clear()
        dataRetur.addAll(newDataRetur)
        notifyDataSetChanged()
    }

    /**
     * notifyItemRangeChanged rebinds the rows that moved up, so their long-press listeners pick up
     * their new positions; removing index 1 of 5 items, for example, rebinds the rows from index 1
     * onward.
     */
    fun removeRetur(position: Int) {
        dataRetur.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, dataRetur.size)
    }

    /**
     * Only the reply callback changes the list, and Retrofit delivers that callback on the Android
     * main thread.
     */
    fun delete(id_store: String, id_user: String, group_retur: String, position: Int) {
        val data = ReturRequest()
        data.id_store = id_store
        data.id_user = id_user
        data.group_retur = group_retur
        // Earlier replies may have moved the row, so the reply looks it up again.
        val item = dataRetur[position]

        // A new API service is created for each delete.
        val service = Retro().retroClientInstance.create(ReturApi::class.java)
        service.returDeleteTemp(data).enqueue(object : Callback<ReturResponse> {
            override fun onFailure(call: Call<ReturResponse>, t: Throwable) {
                // On a network failure the row stays and nothing is retried.
                Log.e("Error delete Cart Retur", "Delete Cart Retur Bermasalah")
            }

            @SuppressLint("SetTextI18n")
            override fun onResponse(
                call: Call<ReturResponse>,
                response: Response<ReturResponse>
            ) {
                try {
                    if (response.body() != null) {
                        // If the row is gone, for example because updateRetur replaced the list,
                        // nothing is removed but the host is still refreshed.
                        val index = dataRetur.indexOf(item)
                        if (index >= 0) removeRetur(index)
                        val sharedPref: SharedPreferences =
                            context.getSharedPreferences("poscsib", Context.MODE_PRIVATE)
                        val id_store = sharedPref.getString("id_store", null)
                        val id_user = sharedPref.getString("id_user", null)

                        // totalCart and refreshData run only when the adapter's context is a
                        // ReturActivity.
                        if (context is ReturActivity) {
                            context.totalCart(
                                id_store.toString(),
                                id_user.toString()
                            )
                            context.refreshData(
                                id_store.toString(),
                                id_user.toString()
                            )
                        }

                    } else if (response.errorBody() != null) {
                        // The error body is parsed as ErrorResponse JSON and only logged, so the
                        // row stays in the list.
                        val gson = Gson()
                        val message: ErrorResponse =
                            gson.fromJson(response.errorBody()!!.charStream(), ErrorResponse::class.java)
                        Log.e("Error delete Cart Retur", message.toString())
                    }
                } catch (e: Exception) {
                    // Any exception here, such as error JSON that cannot be parsed, is printed and
                    // swallowed.
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Keeps the row view and looks up each TextView by id on every bind instead of caching it.
     */
    @SuppressLint("SetTextI18n")
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(dataRetur: DataRetur) {
            val price: String
            val grandTotal: String
            val discount: String
            val title_article_size = "${dataRetur.nomor_baru} (${dataRetur.ukuran})"
            val color_article = "${dataRetur.warna}"
            // Each amount is turned into text and then into a Double before Converter.rupiah
            // formats it, so a field whose text is not numeric throws NumberFormatException.
            val qty_price = "${dataRetur.jumlah} x ${Converter.rupiah(dataRetur.harga_barang.toString().toDouble())}"

            price = Converter.rupiah(dataRetur.harga_barang.toString().toDouble())
            // The discount is wrapped in parentheses to mark it as an amount taken off.
            discount = "("+Converter.rupiah(dataRetur.total_diskon.toString().toDouble())+")"
            grandTotal = Converter.rupiah(dataRetur.total.toString().toDouble())

            view.findViewById<TextView>(R.id.tv_article_size_pos).text = title_article_size
            view.findViewById<TextView>(R.id.tv_color_pos).text = color_article
            view.findViewById<TextView>(R.id.tv_qty_price_pos).text = qty_price
            view.findViewById<TextView>(R.id.tv_list_price).text = price
            view.findViewById<TextView>(R.id.tv_list_discount).text = discount
            view.findViewById<TextView>(R.id.tv_list_grand_total).text = grandTotal
        }
    }
}
