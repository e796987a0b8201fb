/*
 * Shows the packing-list screen by inflating activity_snd_packinglist in onCreate, with no further
 * view setup or listeners.
 */
package com.jalleza.pos.activity.packinglist

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.jalleza.pos.R

class SNDPackingListActivity : AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_snd_packinglist)

    }



}
