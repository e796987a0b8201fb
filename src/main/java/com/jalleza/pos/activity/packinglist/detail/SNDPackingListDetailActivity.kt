/*
 * Shows the packing-list detail screen by inflating activity_snd_packinglist_detail in onCreate,
 * with no further view setup or listeners.
 */
package com.jalleza.pos.activity.packinglist.detail

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.jalleza.pos.R

class SNDPackingListDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_snd_packinglist_detail)

    }


}
