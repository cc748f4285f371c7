package com.calnotra.android.nastaliq2.adapter

/** What happened to a note of the list. */
enum class ItemActionType { CLICK, SHARE, MORE, DELETE }
