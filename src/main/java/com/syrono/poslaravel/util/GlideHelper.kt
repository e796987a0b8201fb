/*
 * Loads an image URL into an ImageView through Glide, center-cropped, with the no_menu drawable
 * shown while loading and if the load fails.
 */
package com.syrono.poslaravel.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.jalleza.pos.R

class GlideHelper {
    companion object {
        /**
         * Glide.with ties the request to the given context's lifecycle.
         */
        fun setImage(context: Context, urlImage: String, imageView: ImageView) {
            Glide
                .with(context)
                .load(urlImage)
                .centerCrop()
                .placeholder(R.drawable.no_menu)
                .error(R.drawable.no_menu)
                .into(imageView)
        }
    }
}
