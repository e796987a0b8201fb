/*
 * Shows articles in a RecyclerView, one row per DataArticle: a title built from nomor_baru, ukuran
 * and warna, and a stock line with jumlah and a rupiah price. The adapter keeps the list it was
 * given and changes it in place, and each mutator tells RecyclerView what changed.
 */
package com.jalleza.pos.activity.stockinput

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalleza.pos.R
import com.jalleza.pos.data.model.article.DataArticle
import com.jalleza.pos.util.Converter

class StockInputAdapter(val context: Context, var dataArticle: ArrayList<DataArticle>, val clickListener: (DataArticle, Int, String) -> Unit) :
    RecyclerView.Adapter<StockInputAdapter.ViewHolder>() {


    override fun getItemCount(): Int {
        return dataArticle.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_list_article, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        return holder.bind(dataArticle[position])
    }

    fun clearArticle() {
        dataArticle.clear()

        notifyDataSetChanged()
    }

    /**
     * Refills the same list object instead of swapping the reference, so the caller's ArrayList
     * changes too.
     */
    fun updateArticle(newDataArticle: List<DataArticle>) {
        dataArticle.clear()
        dataArticle.addAll(newDataArticle)

        notifyDataSetChanged()
    }

    /**
     * position must be within 0 until size or removeAt throws; the range notify rebinds the rows
     * that shifted up.
     */
    fun removeArticle(position: Int) {
        dataArticle.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, dataArticle.size)
    }


    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(dataArticle: DataArticle) {

            val title_article = dataArticle.nomor_baru + " (" + dataArticle.ukuran + ") " + dataArticle.warna + " "
            // harga must be non-null or bind throws NullPointerException; it becomes a Double
            // before Converter.rupiah formats it.
            val stock = "Stok: " + dataArticle.jumlah.toString() + " | Rp. " + Converter.rupiah(dataArticle.harga!!.toDouble())

            view.findViewById<TextView>(R.id.tv_title_article).text = title_article
            view.findViewById<TextView>(R.id.tv_stock_article).text = stock


        }
    }
}
