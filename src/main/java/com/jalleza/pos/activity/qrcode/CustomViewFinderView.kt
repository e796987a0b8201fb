/*
 * Supplies the view finder drawn over the ZXing scanner preview; drawLaser passes straight to the
 * library's default laser drawing.
 */
package com.jalleza.pos.activity.qrcode

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint

import me.dm7.barcodescanner.core.ViewFinderView

class CustomViewFinderView(context: Context) : ViewFinderView(context) {
    private val paint = Paint()

    override fun drawLaser(canvas: Canvas?) {
        super.drawLaser(canvas)
    }
}
