/*
 * Lists the articles a returned item can be exchanged for and sends a temporary return-exchange
 * request when a row's add button is tapped. onBindViewHolder fills each row through
 * ViewHolder.bind and wires its button to add. add reads id_store, id_user, id_nota, the
 * transaction number and the returned QR code from the "poscsib" shared preferences, and pairs
 * them with the tapped row's QR code. A successful reply reopens ReturActivity and finishes the
 * current screen; other replies show a toast. The three list methods change dataArticleChange in
 * place and notify the adapter.
 */
package com.jalleza.pos.activity.retur.article_change

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.jalleza.pos.R
import com.jalleza.pos.activity.retur.ReturActivity
import com.jalleza.pos.data.model.article_change.DataArticleChange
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
 * dataArticleChange is the backing list; its size is the row count, so it must change only through
 * the methods below or be followed by a notify call.
 */
class ArticleChangeAdapter(
    val context: Context,
    var dataArticleChange: ArrayList<DataArticleChange>,
    val clickListener: (DataArticleChange, Int, String) -> Unit
) : RecyclerView.Adapter<ArticleChangeAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches the row itself.
        val cellForRow = layoutInflater.inflate(R.layout.item_list_search_pos, parent, false)
        return ViewHolder(cellForRow)
    }

    override fun getItemCount(): Int = dataArticleChange.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataArticleChange[position])

        // Each bind sets a new listener, replacing the one left by the holder's previous row; the
        // lambda captures this bind's position.
        holder.view.findViewById<Button>(R.id.btn_add_search_pos).setOnClickListener {

            val sharedPref = context.getSharedPreferences("poscsib", Context.MODE_PRIVATE)
            // A missing key gives null, and toString turns it into the text "null", which is then
            // sent as is.
            val id_store = sharedPref.getString("id_store_retur", null).toString()
            val id_user = sharedPref.getString("id_user_retur", null).toString()
            val id_nota = sharedPref.getString("id_nota_retur", null).toString()
            val nomor_transaksi = sharedPref.getString("nomor_transaksi_retur", null).toString()
            val qrcode_retur = sharedPref.getString("qrcode_retur", null).toString()
            // The tapped row's qrcode must be non-null, or !! throws.
            val qrcode_change = dataArticleChange[position].qrcode!!

            add(id_user, id_store, id_nota, nomor_transaksi, qrcode_retur, qrcode_change)
        }
    }

    fun clearArticleChange() {
        dataArticleChange.clear()
        notifyDataSetChanged()
    }

    fun updateArticleChange(newDataArticle: List<DataArticleChange>) {
        dataArticleChange.clear()
        dataArticleChange.addAll(newDataArticle)
        notifyDataSetChanged()
    }

    fun removeArticleChange(position: Int) {
        dataArticleChange.removeAt(position)
        notifyItemRemoved(position)
        // This rebinds the rows from position onward so their listeners capture their new
        // positions; e.g. removing index 1 of 4 leaves 3 items and rebinds from index 1.
        notifyItemRangeChanged(position, dataArticleChange.size)
    }

    // Add temp
    fun add(
        id_user: String,
        id_store: String,
        id_nota: String,
        nomor_transaksi: String,
        qrcode_retur: String,
        qrcode_change: String
    ) {
        // The dialog is shown before the call, and every branch below that shows a toast or opens
        // a screen cancels it first.
        val progressDialog = ProgressDialog(context)
        progressDialog.setTitle("Sedang Memproses")
        progressDialog.setMessage("Mohon Tunggu")
        progressDialog.show()

        val request = ReturRequest()
        request.id_user = id_user
        request.id_store = id_store
        request.id_nota_retur = id_nota
        request.nomor_transaksi_retur = nomor_transaksi
        request.qrcode_retur = qrcode_retur
        request.qrcode_change = qrcode_change

        val api = Retro().getRetroClientInstance().create(ReturApi::class.java)

        // On Android, Retrofit delivers these callbacks on the main thread, so the dialog and
        // toasts are touched directly.
        api.returAddTemp(request).enqueue(object : Callback<ReturResponse> {
            override fun onResponse(call: Call<ReturResponse>, response: Response<ReturResponse>) {
                try {
                    // Retrofit gives a body for 2xx replies and an errorBody otherwise.
                    if (response.body() != null) {
                        val body = response.body()
                        val status = body?.success.toString()
                        val message = body?.message.toString()

                        // success is compared as text, so a null success becomes "null" and takes
                        // the else branch with the server's message.
                        if (status == "true") {
                            progressDialog.cancel()
                            // This opens a new ReturActivity and finishes the current one, which
                            // needs context to be an Activity.
                            val intent = Intent(context, ReturActivity::class.java)
                            context.startActivity(intent)
                            (context as Activity).finish()
                        } else {
                            progressDialog.cancel()
                            val toast = Toast.makeText(context, message, Toast.LENGTH_LONG)
                            toast.show()
                        }
                    } else if (response.errorBody() != null) {
                        progressDialog.cancel()
                        val gson = Gson()
                        // The error body is read as ErrorResponse. A parse failure is caught below
                        // and shows the generic message.
                        val message = gson.fromJson(response.errorBody()!!.charStream(), ErrorResponse::class.java)
                        Log.e("Error Add Cart", message.toString())

                        val toast = Toast.makeText(context, message.message, Toast.LENGTH_LONG)
                        toast.show()
                    }
                } catch (e: Exception) {
                    // Exceptions close the dialog and show the generic message.
                    e.printStackTrace()
                    progressDialog.cancel()
                    val toast = Toast.makeText(context, "Terjadi Kesalahan !", Toast.LENGTH_LONG)
                    toast.show()
                }
            }

            // Retrofit calls this when there is no usable reply, such as a network error or a
            // reply that could not be converted.
            override fun onFailure(call: Call<ReturResponse>, t: Throwable) {
                progressDialog.cancel()
                val toast = Toast.makeText(context, "Koneksi Bermasalah !", Toast.LENGTH_LONG)
                toast.show()

                Log.e("Error Add Cart", "Add Cart Bermasalah")
            }
        })
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(dataArticleChange: DataArticleChange) {
            val title_article: String =
                dataArticleChange.nomor_baru + " (" + dataArticleChange.ukuran + ") " + dataArticleChange.warna + " "

            val stock = "Stock: ${dataArticleChange.jumlah} | Rp. ${Converter.rupiah(dataArticleChange.harga!!.toDouble())}"

            view.findViewById<TextView>(R.id.tv_title_article_search_pos).text = title_article
            view.findViewById<TextView>(R.id.tv_stock_article_search_pos).text = stock
        }
    }
}
