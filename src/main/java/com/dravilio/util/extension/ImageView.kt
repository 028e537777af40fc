/*
 * Picasso extension that loads a URL into this ImageView, center-cropped, showing the default user
 * icon until the image arrives.
 */
package com.dravilio.util.extension

import android.widget.ImageView

import com.dravilio.R
import com.squareup.picasso.Picasso

fun ImageView.loadImage(url: String) {
    Picasso.get().load(url)
        .placeholder(R.mipmap.user_icon_default)
        .centerCrop()
        .into(this)
}
