/*
 * Shows a transfer receipt's articles in a RecyclerView, one row per DataArticle, and passes row
 * taps to a callback supplied by the hosting screen. The adapter keeps the caller's ArrayList as
 * its backing store. updateArticle, clearArticle and removeArticle change that list in place and
 * then notify the RecyclerView so the rows are redrawn. ViewHolder.bind fills the three text views
 * of a row from one article.
 */
package com.jalleza.pos.activity.transfer.receipt

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalleza.pos.R
import com.jalleza.pos.data.model.article.DataArticle

class TransferReceiptAdapter(val context: Context, var dataArticle: ArrayList<DataArticle>,
                         val clickListener: (DataArticle, Int, String) -> Unit) : RecyclerView.Adapter<TransferReceiptAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_receipt, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataArticle.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position captured here is later passed to clickListener, so the rows must be rebound
        // whenever indexes shift.
        val rc = dataArticle[position]
        holder.bind(rc)
        // A tap on the row hands the article to the activity's selection callback.
        holder.view.setOnClickListener { clickListener(rc, position, "") }
    }

    fun clearArticle() {
        dataArticle.clear()
        notifyDataSetChanged()
    }

    /**
     * Copies the new items into the existing list instead of replacing the reference, so the list
     * passed to the constructor stays the adapter's store.
     */
    fun updateArticle(newDataArticle: List<DataArticle>) {
        dataArticle.clear()
        dataArticle.addAll(newDataArticle)
        notifyDataSetChanged()
    }

    /**
     * removeAt throws IndexOutOfBoundsException for a position outside 0 until size.
     */
    fun removeArticle(position: Int) {
        dataArticle.removeAt(position)
        notifyItemRemoved(position)
        // Rebinds the rows from the removed index onward so each click listener gets that row's
        // new position.
        notifyItemRangeChanged(position, dataArticle.size)
    }

    class ViewHolder(val view: View): RecyclerView.ViewHolder(view) {

        fun bind(dataArticle: DataArticle) {
            // For example, nomor_baru "A12" and ukuran "M" give the title "A12 (M)".
            val title_article = dataArticle.nomor_baru+" ("+dataArticle.ukuran+")"
            val color = dataArticle.warna
            val qty = "Qty: "+dataArticle.jumlah

            view.findViewById<TextView>(R.id.tv_title_receipt).text = title_article
            view.findViewById<TextView>(R.id.tv_color_receipt).text = color
            view.findViewById<TextView>(R.id.tv_qty_receipt).text = qty
        }
    }
}
