package com.calnotra.android.nastaliq2

import com.calnotra.android.nastaliq2.fragments.FontType

/**
 * A screen showing the open note. MainActivity hands it style changes and menu actions.
 */
interface ContentFragment {
    fun onNoteChanged(fontType: FontType)
    fun startDocumentScan()
    fun share()
}
