/*
 * Backs the article RecyclerView with a mutable list that the activity empties or replaces as a
 * whole. Each row shows a title built from article number, size and color, plus a stock line with
 * the price formatted by Converter.rupiah. The list passed to the constructor is the one that gets
 * mutated, so a caller holding it sees every change.
 */
package com.jalleza.pos.activity.article

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalleza.pos.R
import com.jalleza.pos.data.model.article.DataArticle
import com.jalleza.pos.util.Converter

class ArticleAdapter(
        val context: Context,
        var dataArticle: ArrayList<DataArticle>,
        val clickListener: (DataArticle, Int, String) -> Unit
) : RecyclerView.Adapter<ArticleAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_article, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataArticle.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataArticle[position])
    }

    fun clearArticle() {
        dataArticle.clear()
        notifyDataSetChanged()
    }

    /**
     * Clearing comes before adding, so an empty newDataArticle leaves no rows.
     */
    fun updateArticle(newDataArticle: List<DataArticle>) {
        dataArticle.clear()
        dataArticle.addAll(newDataArticle)
        notifyDataSetChanged()
    }

    /**
     * For example, with 5 items, removing position 2 notifies that row's removal and then a change
     * of 4 items from position 2, so the rows after it are rebound.
     */
    fun removeArticle(position: Int) {
        dataArticle.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, dataArticle.size)
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(dataArticle: DataArticle) {
            // With nomor_baru A1, ukuran M and warna Red, the title is "A1 (M) Red " with a
            // trailing space; a null field shows as the text null.
            var titleArticle = dataArticle.nomor_baru + " (" + dataArticle.ukuran + ") " + dataArticle.warna + " "
            // The price is converted to Double before formatting, and harga!! throws if the price
            // is null.
            var stock = "Stok: " + dataArticle.jumlah.toString() + " | Rp. " + Converter.rupiah(dataArticle.harga!!.toDouble())
            view.findViewById<TextView>(R.id.tv_title_article).setText(titleArticle)
            view.findViewById<TextView>(R.id.tv_stock_article).setText(stock)
        }
    }
}
