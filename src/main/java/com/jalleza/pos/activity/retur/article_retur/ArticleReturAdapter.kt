/*
 * Lists return articles in rows built from the search item layout, each showing the article, size,
 * colour, quantity and formatted price. The host fills the list through updateArticleRetur and
 * empties it through clearArticleRetur, and both change the same list passed to the constructor.
 * Pressing a row's button collects that row's identifiers plus the stored user id and passes them
 * to add. add rewrites the retur entries in shared preferences, opens ArticleChangeActivity and
 * finishes the hosting activity.
 */
package com.jalleza.pos.activity.retur.article_retur

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalleza.pos.R
import com.jalleza.pos.activity.retur.article_change.ArticleChangeActivity
import com.jalleza.pos.data.database.SharedPreference
import com.jalleza.pos.data.model.article_retur.DataArticleRetur
import com.jalleza.pos.util.Converter

class ArticleReturAdapter(
    val context: Context,
    var dataArticle: ArrayList<DataArticleRetur>,
    val clickListener: (DataArticleRetur, Int, String) -> Unit
) :
    RecyclerView.Adapter<ArticleReturAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_list_search_pos, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val dataArticle = dataArticle[position]
        holder.bind(dataArticle)

        // The listener captures the position at bind time and reads the row only when pressed;
        // every field read below must be non-null or its !! throws.
        holder.view.findViewById<Button>(R.id.btn_add_search_pos).setOnClickListener {
            val id_store = this.dataArticle[position].id_store!!
            val artikel = this.dataArticle[position].nomor_baru!!
            val warna = this.dataArticle[position].warna!!
            val ukuran = this.dataArticle[position].ukuran!!
            val id_nota = this.dataArticle[position].id_nota!!
            val nomor_transaksi = this.dataArticle[position].nomor_transaksi!!
            val qrcode = this.dataArticle[position].qrcode!!
            val sharedPref: SharedPreferences =
                context.getSharedPreferences("poscsib", Context.MODE_PRIVATE)
            // A missing id_user becomes the text "null" rather than a null value, because toString
            // is applied to the nullable result.
            val id_user = sharedPref.getString("id_user", null).toString()

            add(id_store, artikel, warna, ukuran, id_nota, nomor_transaksi, qrcode, id_user)
        }
    }

    override fun getItemCount(): Int {
        return dataArticle.size
    }

    fun clearArticleRetur(){
        dataArticle.clear()
        notifyDataSetChanged()
    }

    fun updateArticleRetur(newDataArticle: List<DataArticleRetur>) {
        // Clearing first replaces the contents instead of appending to them, so a reload never
        // shows duplicates.
        dataArticle.clear()
        dataArticle.addAll(newDataArticle)
        notifyDataSetChanged()
    }

    fun removeArticleRetur(position: Int){
        dataArticle.removeAt(position)
        notifyItemRemoved(position)
        // Rebinding from the removed index onward refreshes the positions captured by later rows'
        // click listeners, which would otherwise point one row too far.
        notifyItemRangeChanged(position, dataArticle.size)
    }

    // Stores the selected return article and opens the article change screen
    fun add(id_store: String, artikel: String, warna: String, ukuran: String, id_nota: String, nomor_transaksi: String, qrcode: String, id_user: String) {
        val sharedPreference = SharedPreference(context)
        sharedPreference.removeValue("id_store_retur")
        sharedPreference.removeValue("id_user_retur")
        sharedPreference.removeValue("artikel_retur")
        sharedPreference.removeValue("warna_retur")
        sharedPreference.removeValue("ukuran_retur")
        sharedPreference.removeValue("id_nota_retur")
        sharedPreference.removeValue("nomor_transaksi_retur")
        sharedPreference.removeValue("qrcode_retur")

        sharedPreference.save("id_store_retur", id_store)
        sharedPreference.save("id_user_retur", id_user)
        sharedPreference.save("artikel_retur", artikel)
        sharedPreference.save("warna_retur", warna)
        sharedPreference.save("ukuran_retur", ukuran)
        sharedPreference.save("id_nota_retur", id_nota)
        sharedPreference.save("nomor_transaksi_retur", nomor_transaksi)
        sharedPreference.save("qrcode_retur", qrcode)

        // The cast below requires the adapter's context to be an Activity; any other Context
        // throws ClassCastException after the new screen has already been started.
        val intent = Intent(context, ArticleChangeActivity::class.java)
        context.startActivity(intent)
        (context as Activity).finish()

    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(dataArticle: DataArticleRetur) {
            // For example, nomor_baru A12, ukuran 40 and warna Hitam give "A12 (40) Hitam " with a
            // trailing space; a null field prints as null.
            val title = "${dataArticle.nomor_baru} (${dataArticle.ukuran}) ${dataArticle.warna} "
            // harga must be non-null and is converted to Double before Converter.rupiah formats
            // it, while a null jumlah prints as null.
            val stock = "Jumlah: ${dataArticle.jumlah.toString()} | Rp. ${
                Converter.rupiah(
                    dataArticle.harga!!.toDouble()
                )
            }"
            view.findViewById<TextView>(R.id.tv_title_article_search_pos).text = title
            view.findViewById<TextView>(R.id.tv_stock_article_search_pos).text = stock

        }
    }
}
