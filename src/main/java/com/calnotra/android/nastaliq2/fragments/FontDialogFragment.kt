/*
 * Preselects the font, size and style spinners from the current note of the activity-scoped
 * MainViewModel, or from the saved font settings when no note is open. It then hands all three
 * spinners to one listener, the host activity. The host must implement
 * AdapterView.OnItemSelectedListener and tell the spinners apart by the AdapterView it is given.
 */
package com.calnotra.android.nastaliq2.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.calnotra.android.nastaaleeq.R
import com.calnotra.android.nastaliq2.prefs.AppPreferences
import com.calnotra.android.nastaliq2.viewmodel.MainViewModel
import kotlinx.android.synthetic.main.dialog_font.*

/**
 * Font, size and style spinners for the open note; the host activity handles their selections.
 */
class FontDialogFragment : DialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = FontDialogFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_font, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val note = ViewModelProviders.of(requireActivity()).get(MainViewModel::class.java).currentNote
        val size = note?.fontSize ?: AppPreferences.getInt("key_font_size", 20)
        spFont.setSelection(note?.fontIndex ?: AppPreferences.getInt("key_font_index", 0))
        // The size is looked up as text in the font_sizes array. For example, 20 selects the index
        // of "20", and a size not in the list gives -1, which becomes 0, the first entry.
        spFontSize.setSelection(resources.getStringArray(R.array.font_sizes).indexOf(size.toString()).coerceAtLeast(0))
        spFontStyle.setSelection(note?.fontStyle ?: 0)
        val listener = activity as AdapterView.OnItemSelectedListener
        spFont.onItemSelectedListener = listener
        spFontSize.onItemSelectedListener = listener
        spFontStyle.onItemSelectedListener = listener
    }
}
