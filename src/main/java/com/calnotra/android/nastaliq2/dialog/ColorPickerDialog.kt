/*
 * Builds its content in onCreate: a five-column grid with one 48 dp square for each colour of
 * palette_colors. Each square is a GradientDrawable filled with that colour and stroked 2 dp wide,
 * with 4 dp margins all round. The listener receives the colorType fixed at construction alongside
 * the colour.
 */
package com.calnotra.android.nastaliq2.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.GridLayout
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.calnotra.android.nastaaleeq.R

/**
 * A palette of colours (array palette_colors) framed in the accent colour; a tap hands the colour
 * to the listener and closes the dialog.
 */
class ColorPickerDialog(
    context: Context,
    private val listener: ColorPickerListener,
    @ColorRes private val accentColor: Int,
    private val colorType: ColorType
) : Dialog(context) {

    interface ColorPickerListener {
        fun onColorSelected(color: Int, colorType: ColorType)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any type other than TEXTCOLOR takes the background title.
        setTitle(if (colorType == ColorType.TEXTCOLOR) R.string.label_text_color else R.string.label_background)
        // Converts dp to pixels, truncating: at density 2.5, 48 dp gives 120 and 2 dp gives 5.
        val dp = { value: Int -> (value * context.resources.displayMetrics.density).toInt() }
        val grid = GridLayout(context)
        grid.columnCount = 5
        grid.setPadding(dp(8), 0, dp(8), dp(8))
        for (color in context.resources.getIntArray(R.array.palette_colors)) {
            val swatch = View(context)
            swatch.background = GradientDrawable().apply {
                setColor(color)
                // accentColor is a colour resource id, resolved to a colour for each swatch.
                setStroke(dp(2), ContextCompat.getColor(context, accentColor))
            }
            swatch.setOnClickListener {
                listener.onColorSelected(color, colorType)
                dismiss()
            }
            val params = GridLayout.LayoutParams()
            params.width = dp(48)
            params.height = dp(48)
            params.setMargins(dp(4), dp(4), dp(4), dp(4))
            grid.addView(swatch, params)
        }
        setContentView(grid)
    }
}
