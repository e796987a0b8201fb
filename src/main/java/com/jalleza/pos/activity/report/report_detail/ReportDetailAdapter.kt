/*
 * Binds report rows to item_list_report views for the report detail list. The rows live in the
 * caller-supplied ArrayList, which clearReportDetail, updateReportDetail and removeReportDetail
 * change in place before notifying RecyclerView. ViewHolder.bind formats each row into three text
 * lines and three currency amounts.
 */
package com.jalleza.pos.activity.report.report_detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalleza.pos.R
import com.jalleza.pos.data.model.report.detail.DataReportDetail
import com.jalleza.pos.util.Converter

class ReportDetailAdapter(
    val context:Context,
    var dataReportDetail: ArrayList<DataReportDetail>,
    val clickListener : (dataReportDetail: DataReportDetail, position: Int, status: String) -> Unit,
) : RecyclerView.Adapter<ReportDetailAdapter.ViewHolder>() {
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)  {
        /**
         * Line two joins item code, size, quantity and unit price. For example, nomor_baru A1,
         * ukuran M, jumlah 2 and harga_barang 15000 give "A1 (M) 2 x 15000", and a null field
         * appears as the text null.
         */
        fun bind(dataReportDetail: DataReportDetail){

            val title_line_first_report = dataReportDetail.nomor_transaksi + " | " + dataReportDetail.tgl_transaksi
            val title_line_two_report = dataReportDetail.nomor_baru + " (" + dataReportDetail.ukuran + ") " + dataReportDetail.jumlah + " x " + dataReportDetail.harga_barang
            val title_line_three_report = dataReportDetail.warna.toString()
            // Each amount is turned into a string and parsed as a Double before Converter.rupiah;
            // a null or non-numeric amount throws here, which stops binding of this row.
            val sub_total = Converter.rupiah(dataReportDetail.sub_total.toString().toDouble())
            val total_diskon = "(" + Converter.rupiah(dataReportDetail.total_diskon.toString().toDouble()) +")"
            val total = Converter.rupiah(dataReportDetail.total.toString().toDouble())

            view.findViewById<TextView>(R.id.tv_line_first_report).text =  title_line_first_report
            view.findViewById<TextView>(R.id.tv_line_two_report).text =  title_line_two_report
            view.findViewById<TextView>(R.id.tv_line_three_report).text =  title_line_three_report
            view.findViewById<TextView>(R.id.tv_list_sub_total_report).text = sub_total
            view.findViewById<TextView>(R.id.tv_list_total_diskon_report).text = total_diskon
            view.findViewById<TextView>(R.id.tv_list_total_report).text = total

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_list_report, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataReportDetail[position])
    }

    override fun getItemCount(): Int {
        return dataReportDetail.size
    }

    fun clearReportDetail() {
        this.dataReportDetail.clear()
        notifyDataSetChanged()
    }

    /**
     * Clears and refills the same list object instead of assigning a new one, so the caller's list
     * reference stays in step with what is shown.
     */
    fun updateReportDetail(newDataReportDetail: List<DataReportDetail>){
        this.dataReportDetail.apply {
            this.clear()
            this.addAll(newDataReportDetail)
            notifyDataSetChanged()
        }
    }

    /**
     * Removes one row with an item-removed animation, then rebinds the rows from that position on
     * so their positions stay current. position must be in 0 until size, or removeAt throws
     * IndexOutOfBoundsException.
     */
    fun removeReportDetail(position: Int) {
        this.dataReportDetail.apply {
            this.removeAt(position)
            notifyItemRemoved(position)
            notifyItemRangeChanged(position, dataReportDetail.size)
        }
    }

}
