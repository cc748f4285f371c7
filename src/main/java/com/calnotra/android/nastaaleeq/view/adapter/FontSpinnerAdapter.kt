/*
 * Spinner adapters that show a palette as swatches: SwatchAdapter builds one fixed-size view per
 * row and leaves its fill to paint, which each subclass supplies from its own palette.
 */
package com.calnotra.android.nastaaleeq.view.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import com.calnotra.android.nastaaleeq.view.palette.ColorPalette

/** Spinner adapter showing each palette colour as a swatch. */
class FontSpinnerAdapter(context: Context) : SwatchAdapter(context, ColorPalette.getColors().size) {
    /**
     * Position doubles as the palette index, so positions run 0 to 13 over the 14 colours.
     */
    override fun paint(swatch: View, position: Int) = swatch.setBackgroundColor(ColorPalette.getColor(position))
}

/** A palette spinner adapter: one plain swatch a row, the position as item. */
abstract class SwatchAdapter(private val context: Context, private val size: Int) : BaseAdapter() {

    abstract fun paint(swatch: View, position: Int)

    override fun getCount() = size

    override fun getItem(position: Int) = position

    override fun getItemId(position: Int) = position.toLong()

    /**
     * Reuses convertView when one is given, so paint must set the whole fill each time; at density
     * 2 a swatch is 192 by 64 pixels.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val dp = context.resources.displayMetrics.density
        val swatch = convertView ?: View(context)
        swatch.layoutParams = AbsListView.LayoutParams((96 * dp).toInt(), (32 * dp).toInt())
        paint(swatch, position)
        return swatch
    }
}
