package com.calnotra.android.nastaaleeq

/** Ids of the views the note screens look up through findViewCached. */
object ViewIds {
    @JvmField val drawer_layout = R.id.drawer_layout
    @JvmField val toolbar = R.id.toolbar
    @JvmField val imvKeyboard = R.id.imvKeyboard
    @JvmField val seekbar = R.id.seekbar
    @JvmField val titleText = R.id.titleText
    @JvmField val bodyText = R.id.bodyText
}
