package com.calnotra.android.nastaliq2.viewmodel

/** How the notes list is laid out. */
enum class ViewMode { LIST, GRID }
