package com.calnotra.android.nastaliq2.dialog

/**
 * What a colour picked in ColorPickerDialog is for.
 */
enum class ColorType {
    TEXTCOLOR, BACKGROUND
}
