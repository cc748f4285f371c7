package com.calnotra.android.nastaliq2.fragments

/**
 * The part of the open note's style that changed.
 */
enum class FontType {
    FONT_TYPEFACE, FONT_SIZE, FONT_STYLE, FONT_COLOR, PAPER_COLOR, PHOTO_POSITION, PAPER_PHOTO_URL
}
