package com.calnotra.android.nastaaleeq.view.adapter

import android.content.Context
import android.view.View
import com.calnotra.android.nastaaleeq.view.palette.FontPalette as Textures

/** Spinner adapter showing each paper texture as a swatch. */
class FontPalette(context: Context) : SwatchAdapter(context, Textures.getTextures().size) {
    override fun paint(swatch: View, position: Int) = swatch.setBackgroundResource(Textures.textureFor(position))
}
