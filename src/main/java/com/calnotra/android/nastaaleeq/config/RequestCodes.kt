package com.calnotra.android.nastaaleeq.config

/**
 * Request codes, background kinds and the note extra key of the note screens, and the spinner
 * indices last picked there.
 */
class RequestCodes {
    companion object Codes {
        var savedTextColor = 0
            private set
        var savedBackgroundColor = 0
            private set
        var savedFont = 0
            private set

        fun pickImageRequest() = 1001
        fun storagePermissionRequest() = 1002
        fun photoPermissionRequest() = 1003

        // The one background source a note uses.
        fun backgroundKind() = 0
        fun textureKind() = 1
        fun photoKind() = 2

        fun noteExtraKey() = "note_data"

        fun setTextColorIndex(index: Int) { savedTextColor = index }
        fun setBackgroundColorIndex(index: Int) { savedBackgroundColor = index }
        fun setFontIndex(index: Int) { savedFont = index }
    }
}
