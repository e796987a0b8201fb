/*
 * Shows articles as rows of name, size and color plus stock and price, and lets each row's add
 * button post that article to the cart. The adapter owns the dataArticle list, which the screen
 * empties or replaces through clearSearchPos and updateSearchPos before the RecyclerView is
 * notified. The add button reads store and user ids from the poscsib shared preferences and calls
 * add. add shows a progress dialog and sends a PosRequest through Retrofit. On a true success flag
 * it opens PosActivity and finishes the hosting activity; error answers and failures show a toast.
 */
package com.jalleza.pos.activity.pos.search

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
import com.jalleza.pos.activity.pos.PosActivity
import com.jalleza.pos.data.model.article.DataArticle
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
 * context must be the hosting Activity, because the success path of add casts it in order to
 * finish the screen.
 */
class SearchPosAdapter(val context: Context, var dataArticle: ArrayList<DataArticle>,
                       val clickListener: (DataArticle, Int, String) -> Unit) : RecyclerView.Adapter<SearchPosAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_list_search_pos, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataArticle.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val dataArticle = dataArticle[position]
        holder.bind(dataArticle)

        // A new listener is set on every bind and captures this bind's position, so it stays
        // correct only while rows are rebound after the list changes.
        holder.view.findViewById<Button>(R.id.btn_add_search_pos).setOnClickListener {

            // this.dataArticle names the adapter's list, since the local val above shadows the
            // field.
            val qrcode = this.dataArticle[position].qrcode!!

            // The ids come from the poscsib preferences file, not from the screen's state.
            val sharedPref = context.getSharedPreferences("poscsib", Context.MODE_PRIVATE)
            val id_store = sharedPref.getString("id_store", null)
            val id_user = sharedPref.getString("id_user", null)

            add(id_store.toString(), id_user.toString(), qrcode)
        }
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(dataArticle: DataArticle) {

            // For example, nomor_baru A1, ukuran 42 and warna Hitam give A1 (42) Hitam with a
            // trailing space.
            val title_article = "${dataArticle.nomor_baru} (${dataArticle.ukuran}) ${dataArticle.warna} "
            // The price is turned into a Double before Converter.rupiah formats it.
            val stock = "Stok: ${dataArticle.jumlah} | Rp. ${Converter.rupiah(dataArticle.harga!!.toDouble())}"

            view.findViewById<TextView>(R.id.tv_title_article_search_pos).text = title_article
            view.findViewById<TextView>(R.id.tv_stock_article_search_pos).text = stock
        }
    }

    fun clearSearchPos() {
        dataArticle.clear()
        notifyDataSetChanged()
    }

    /**
     * The list is cleared before copying, so passing the adapter's own list would leave it empty.
     */
    fun updateSearchPos(newDataArticle: List<DataArticle>) {
        dataArticle.clear()
        dataArticle.addAll(newDataArticle)
        notifyDataSetChanged()
    }

    /**
     * notifyItemRangeChanged rebinds the rows after the removed one, so their add buttons capture
     * their shifted positions.
     */
    fun removeSearchPos(position: Int) {
        dataArticle.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, dataArticle.size)
    }

    /**
     * Posts the article to the cart. The dialog is cancelled on every answer and on failure.
     */
    fun add(id_store: String, id_user: String, qrcode: String) {
        // The dialog stays up until one of the callback's branches cancels it.
        val progressDialog = ProgressDialog(context)
        progressDialog.setTitle("Sedang Memproses")
        progressDialog.setMessage("Mohon Tunggu")
        progressDialog.show()

        var request = PosRequest()
        request.id_store = id_store
        request.id_user = id_user
        request.qrcode = qrcode

        // A new Retro client is built for each add; Retrofit runs the callback on the main thread,
        // so toasts and activity calls are made directly.
        val retrofit = Retro()
        val retroInterface = retrofit.getRetroClientInstance().create(PosApi::class.java)
        retroInterface.add(request).enqueue(object : Callback<PosResponse> {
            // Network failures end here with the dialog closed and a fixed connection-problem
            // toast.
            override fun onFailure(call: Call<PosResponse>, t: Throwable) {
                progressDialog.cancel()
                val toast = Toast.makeText(context, "Koneksi Bermasalah", Toast.LENGTH_LONG)
                toast.show()

                Log.e("Error Add Cart", "Add Cart Bermasalah")
            }

            override fun onResponse(call: Call<PosResponse>, response: Response<PosResponse>) {
                try {
                    if (response.body() != null) {

                        val responsebody = response.body()
                        // toString lets a Boolean or a String success flag compare with "true"; a
                        // missing flag becomes "null" and takes the else branch.
                        val status = responsebody?.success.toString()
                        val message = responsebody?.message.toString()

                        if (status == "true") {

                            progressDialog.cancel()

                            // If context is not an Activity, the cast below throws and the catch
                            // block shows the generic error toast instead.
                            val intent = Intent(context, PosActivity::class.java)
                            context.startActivity(intent)
                            (context as Activity).finish()

                        } else {
                            progressDialog.cancel()

                            val toast = Toast.makeText(context, message, Toast.LENGTH_LONG)
                            toast.show()
                        }
                    } else {
                        // An error body is parsed as ErrorResponse JSON, logged, and its message
                        // is shown.
                        if (response.errorBody() != null) {
                            val gson = Gson()
                            val error =
                                gson.fromJson(response.errorBody()!!.charStream(), ErrorResponse::class.java)

                            Log.e("Error Add Cart", error.toString())

                            progressDialog.cancel()
                            val toast = Toast.makeText(context, error.message, Toast.LENGTH_LONG)
                            toast.show()
                        }
                    }
                } catch (e: Exception) {
                    // Any failure from parsing or UI calls closes the dialog with the generic
                    // message.
                    e.printStackTrace()
                    progressDialog.cancel()
                    val toast = Toast.makeText(context, "Terjadi Kesalahan !", Toast.LENGTH_LONG)
                    toast.show()
                }
            }
        })
    }
}
