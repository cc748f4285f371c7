/*
 * Shows the paper photo choices for the open note and forwards them to the host activity, which
 * must implement OnFragmentInteractionListener. The checked position comes from the current note
 * of the activity-scoped MainViewModel. Changing the position reports the new index at once. The
 * gallery button reports the checked index and closes the dialog.
 */
package com.calnotra.android.nastaliq2.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.calnotra.android.nastaaleeq.R
import com.calnotra.android.nastaliq2.viewmodel.MainViewModel
import kotlinx.android.synthetic.main.dialog_add_photo.*

/**
 * Paper photo choices: a position (0 fill, 1 fit, 2 stretch) applies at once; the gallery button
 * picks a new photo shown in the checked position.
 */
class AddPhotoDialogFragment : DialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = AddPhotoDialogFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_add_photo, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val listener = activity as OnFragmentInteractionListener
        val note = ViewModelProviders.of(requireActivity()).get(MainViewModel::class.java).currentNote
        val position = note?.photoPosition ?: 0
        // Position 3 (no photo yet) leaves all unchecked.
        if (position in 0..2) rgPhotoPosition.check(rgPhotoPosition.getChildAt(position).id)
        // Set after the initial check, so the preselection reports no change. The index of the
        // checked child is the position code, so the buttons must stay in the layout order 0 fill,
        // 1 fit, 2 stretch.
        rgPhotoPosition.setOnCheckedChangeListener { group, checkedId ->
            listener.onPhotoPositionSelected(group.indexOfChild(group.findViewById<View>(checkedId)))
        }
        btnGallery.setOnClickListener {
            val checked = rgPhotoPosition.indexOfChild(rgPhotoPosition.findViewById<View>(rgPhotoPosition.checkedRadioButtonId))
            // With nothing checked the id is -1, no child is found and the index is -1.
            // coerceAtLeast turns that into 0 (fill).
            listener.onPhotoSourceSelected(checked.coerceAtLeast(0))
            dismiss()
        }
    }
}
