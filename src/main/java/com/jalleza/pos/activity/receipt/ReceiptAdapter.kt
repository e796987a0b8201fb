/*
 * Binds a list of receipt articles to RecyclerView rows, each showing the article's number and
 * size, its color and its quantity. The adapter owns a mutable list that the three methods at the
 * bottom change in place before notifying the view. Row taps are passed to the lambda given at
 * construction, along with the article, its index and an empty type string.
 */
package com.jalleza.pos.activity.receipt

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalleza.pos.R
import com.jalleza.pos.data.model.article.DataArticle

class ReceiptAdapter(val context: Context,
                      var dataArticle: ArrayList<DataArticle>,
                      val clickListener : (DataArticle, Int, String) -> Unit):
    RecyclerView.Adapter<ReceiptAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_list_receipt, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataArticle.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataArticle[position])
        // A tap on the row hands the article to the activity's selection callback.
        holder.view.setOnClickListener { clickListener(dataArticle[position], position, "") }
    }

    class ViewHolder(val view: View): RecyclerView.ViewHolder(view) {

        fun bind(dataArticle: DataArticle){
            // For nomor_baru "A12" and ukuran "L" the title reads "A12 (L)"; a null field prints
            // as the text null because of string concatenation.
            val title_article = dataArticle.nomor_baru + " (" + dataArticle.ukuran + ")"
            val color = dataArticle.warna
            val qty = "Qty: " + dataArticle.jumlah

            view.findViewById<TextView>(R.id.tv_title_receipt).text = title_article
            view.findViewById<TextView>(R.id.tv_color_receipt).text = color
            view.findViewById<TextView>(R.id.tv_qty_receipt).text = qty
        }
    }

    fun clearArticle() {
        dataArticle.clear()
        notifyDataSetChanged()
    }

    fun updateArticle(newDataArticle: List<DataArticle>) {
        dataArticle.clear()
        dataArticle.addAll(newDataArticle)
        notifyDataSetChanged()
    }

    fun removeArticle(position: Int) {
        dataArticle.removeAt(position)
        notifyItemRemoved(position)
        // Rebinds the rows from the removed index onward, so their click lambdas, which capture
        // position, get the shifted index.
        notifyItemRangeChanged(position, dataArticle.size)
    }

}
