package com.calnotra.android.nastaaleeq.view.palette

import com.calnotra.android.nastaaleeq.R

/** The paper textures offered for the background, by index. */
class FontPalette {
    companion object {
        private val textures = intArrayOf(R.drawable.texture1, R.drawable.texture2, R.drawable.texture3, R.drawable.texture4)

        fun getTextures() = textures

        fun textureFor(index: Int) = textures[index]
    }
}
