/*
 * Shows search results as rows with the old number, a title line and a price line. The hosting
 * activity fills the list through updateSearch and empties it with clearSearch. Each row's add
 * button sends the row's store id, qrcode, nomor_baru, harga, warna and ukuran as extras to
 * StockCountDetailActivity and closes the host. For this, context must be an Activity.
 */
package com.jalleza.pos.activity.stockcount.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.jalleza.pos.R
import com.jalleza.pos.activity.stockcount.detail.StockCountDetailActivity
import com.jalleza.pos.data.model.article.DataArticle
import com.jalleza.pos.util.Converter

import kotlinx.android.synthetic.main.item_list_search_stockcount.view.*

class StockCountSearchAdapter (val context: Context, var dataArticle : ArrayList<DataArticle>, val clickListener:
((DataArticle, Int, String) -> Unit)): RecyclerView.Adapter<StockCountSearchAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_list_search_stockcount, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataArticle.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataArticle[position])
        // id_store comes from the poscsib preferences file and is null if it was never saved.
        // position is captured when the row is bound, so it stays right only while the row is
        // rebound after every change to the list.
        holder.view.btn_add_search_stockcount.setOnClickListener {
            val sharedPref = context.getSharedPreferences("poscsib", Context.MODE_PRIVATE)
            val id_store = sharedPref.getString("id_store", null)

            val qrcode = dataArticle[position].qrcode!!
            val article = dataArticle[position].nomor_baru!!
            val warna = dataArticle[position].warna!!
            val harga = dataArticle[position].harga!!
            val ukuran = dataArticle[position].ukuran!!

            val bundle = Bundle()
            bundle.putString("id_store", id_store)
            bundle.putString("qrcode", qrcode)
            bundle.putString("artikel", article)
            bundle.putString("harga", harga)
            bundle.putString("warna", warna)
            bundle.putString("ukuran", ukuran)

            val intent = Intent(context, StockCountDetailActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
            (context as Activity).finish()
        }
    }

    fun clearSearch(){
        this.dataArticle.clear()
        notifyDataSetChanged()
    }

    // Copies the new items into the adapter's own list, so the caller's list is not kept.
    fun updateSearch(newDataArticle: List<DataArticle>){
        this.dataArticle.clear()
        this.dataArticle.addAll(newDataArticle)
        notifyDataSetChanged()
    }

    // Rebinding from the removed index onward lets the rows that follow capture their shifted
    // positions in their click handlers.
    fun removeSearch(position: Int){
        this.dataArticle.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, this.dataArticle.size)
    }

    class ViewHolder(val view : View) : RecyclerView.ViewHolder(view) {

        fun bind(dataArticle : DataArticle){

            val artikel_lama = dataArticle.nomor_lama.toString()
            val title_first = dataArticle.nomor_baru + " (" + dataArticle.ukuran + ") " + dataArticle.warna + " "
            val title_second = "Rp. " + Converter.rupiah(dataArticle.harga!!.toDouble())

            view.tv_artikel_lama_stockcount_search.text = artikel_lama
            view.tv_first_stockcount_search.text = title_first
            view.tv_second_stockcount_search.text = title_second
        }
    }
}
