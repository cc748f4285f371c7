package com.calnotra.android.nastaaleeq.view.palette

/** The colours offered for text and background, by index: light ones at 5, 10, 12 and white last. */
class ColorPalette {
    companion object {
        private val palette = intArrayOf(
            0xFF000000.toInt(), 0xFF616161.toInt(), 0xFFC62828.toInt(), 0xFFAD1457.toInt(),
            0xFF6A1B9A.toInt(), 0xFFB3E5FC.toInt(), 0xFF00695C.toInt(), 0xFF2E7D32.toInt(),
            0xFFEF6C00.toInt(), 0xFF4E342E.toInt(), 0xFFFFF59D.toInt(), 0xFF1565C0.toInt(),
            0xFFFFF8E1.toInt(), 0xFFFFFFFF.toInt()
        )

        fun getColors() = palette

        fun getColor(index: Int) = palette[index]
    }
}
