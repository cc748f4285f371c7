package com.calnotra.android.nastaaleeq.util

import com.calnotra.android.nastaliq2.NastaliqApplication

/** Where the note screens keep their files: the app's files folder. */
class PathUtils {
    companion object {
        fun getPath(): String = NastaliqApplication.getInstance().filesDir.path
    }
}
