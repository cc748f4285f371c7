package com.calnotra.android.nastaliq2.fragments

/**
 * Implemented by the host activity of the main program's fragments and dialogs.
 */
interface OnFragmentInteractionListener {
    fun updateNoteListSize(size: Int)
    fun onPhotoSourceSelected(source: Int)
    fun onPhotoPositionSelected(position: Int)
    fun onBackStackChanged(entryCount: Int)
}
