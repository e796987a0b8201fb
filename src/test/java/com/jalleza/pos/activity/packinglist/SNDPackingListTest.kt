/*
 * Robolectric test that the home menu opens both SND packing list screens, each showing its header
 * text. The session from AppTestBase yields twelve menu rows. Tiles are found by their title in
 * the adapter's data, and each opened screen is checked by its class and its visible text.
 */
package com.jalleza.pos.activity.packinglist

import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalleza.pos.AppTestBase
import com.jalleza.pos.R
import com.jalleza.pos.activity.home.MainActivity
import com.jalleza.pos.activity.home.menu.MenuAdapter
import com.jalleza.pos.activity.packinglist.detail.SNDPackingListDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SNDPackingListTest : AppTestBase() {

    /**
     * Collects the text of every TextView under v, depth first, including hidden views.
     */
    private fun texts(v: View): List<String> = when (v) {
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }

    @Test
    fun menuOpensBothSndScreensWithTheirLayouts() {
        session()
        val home = start(MainActivity::class.java)
        val menu = home.findViewById<RecyclerView>(R.id.rv_menu)
        waitFor("menu") { menu.adapter!!.itemCount == 12 }
        val items = (menu.adapter as MenuAdapter).dataMenu
        for ((title, screen, header) in listOf(
                Triple("Packing List SND", SNDPackingListActivity::class.java, "Packing List"),
                Triple("Detail Packing List SND", SNDPackingListDetailActivity::class.java, "Detail Packing List"))) {
            // Laying out the list by hand at 1080 by 4000 pixels gives a view holder to tiles
            // further down, which are then found by adapter position.
            menu.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY))
            menu.layout(0, 0, 1080, 4000)
            val tile = menu.findViewHolderForAdapterPosition(items.indexOfFirst { it.nama_menu == title })!!.itemView
            assertEquals(title, tile.findViewById<TextView>(R.id.tv_title_menu).text.toString())
            // Here the whole tile is clicked, not its icon column as in the other tests.
            tile.performClick()
            val opened = follow(home)
            assertEquals(screen, opened.javaClass)
            assertTrue(header in texts(opened.findViewById(android.R.id.content)))
        }
    }
}
