package com.calnotra.android.nastaaleeq.event

/** Posted when a font is picked on the drawer's font spinner. */
class FontChangedEvent(val name: String, val fontIndex: Int)
