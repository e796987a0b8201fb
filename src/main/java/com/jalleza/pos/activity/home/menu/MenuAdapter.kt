/*
 * Shows a list of DataMenu entries as dashboard tiles, each with its nama_menu title and an icon
 * loaded through GlideHelper from a fixed image base path plus icon_image. Tapping a tile turns
 * form_menu into an activity class under com.jalleza.pos.activity by reflection and starts it with
 * the adapter's context. clearMenu, updateMenu and removeMenu change the list passed in, in place,
 * and then notify RecyclerView.
 */
package com.jalleza.pos.activity.home.menu

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrono.poslaravel.util.GlideHelper
import com.jalleza.pos.R
import com.jalleza.pos.data.model.menu.DataMenu

class MenuAdapter(
    val context: Context,
    var dataMenu: ArrayList<DataMenu>,
    val clickListener: (DataMenu, Int, String) -> Unit
) : RecyclerView.Adapter<MenuAdapter.ViewHolder>() {

    /**
     * Holds the inflated item_dashboard row; bind sets only the title, while the icon and the tap
     * handler are set in onBindViewHolder.
     */
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(dataMenu: DataMenu) {
            view.findViewById<TextView>(R.id.tv_title_menu).text = dataMenu.nama_menu
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_dashboard, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataMenu.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var url = "https://www.pos-shop.example/images/"
        holder.bind(dataMenu[position])
        // The !! throws if icon_image is null, so every entry must carry an icon file name, which
        // is appended directly to the base path.
        val url_menu = url+ dataMenu[position].icon_image!!
        GlideHelper.setImage(context, url_menu, holder.view.findViewById<ImageView>(R.id.img_menu))

        // Opens the activity named by the menu's form_menu
        holder.view.findViewById<LinearLayout>(R.id.icon_coloumn).setOnClickListener {
            // form_menu is a class name relative to the activity package, e.g.
            // "sales.SalesActivity" resolves to com.jalleza.pos.activity.sales.SalesActivity;
            // Class.forName throws ClassNotFoundException when no such class exists.
            val menu = "com.jalleza.pos.activity."+ dataMenu[position].form_menu!!
            val activity_class = Class.forName(menu)
            val intent = Intent(context,activity_class)
            context.startActivity(intent)
        }
    }

    fun clearMenu() {
        dataMenu.clear()
        notifyDataSetChanged()
    }

    fun updateMenu(newDataMenu: List<DataMenu>) {
        // Clearing and refilling keeps the same list object, so a caller holding the list passed
        // to the constructor sees the new entries.
        this.dataMenu.clear()
        this.dataMenu.addAll(newDataMenu)
        notifyDataSetChanged()
    }

    fun removeMenu(position: Int) {
        this.dataMenu.removeAt(position)
        notifyItemRemoved(position)
        // Rebinding from position onward refreshes the rows that shifted up; removeAt throws if
        // position is outside 0 until size.
        notifyItemRangeChanged(position, dataMenu.size)
    }
}
