/*
 * Shows the notes in a RecyclerView, either as a list or as a two-column grid, and saves the
 * choice as 0 or 1 under key_view_mode. The data comes from the activity-scoped MainViewModel.
 * Each notes update refills the adapter in reverse order. Each viewMode update swaps the layout
 * manager and saves the choice. Clicks, the overflow popup and deletes all arrive through one
 * adapter callback. A delete reaches the view model only when its undo snackbar is dismissed
 * without its action. The host activity must implement OnFragmentInteractionListener, or attaching
 * throws.
 */
package com.calnotra.android.nastaliq2.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calnotra.android.nastaaleeq.R
import com.calnotra.android.nastaliq2.KeyboardUtils
import com.calnotra.android.nastaliq2.adapter.ItemActionType
import com.calnotra.android.nastaliq2.adapter.MasterNoteListAdapter
import com.calnotra.android.nastaliq2.adapter.SwipeHelper
import com.calnotra.android.nastaliq2.db.NoteEntity
import com.calnotra.android.nastaliq2.prefs.AppPreferences
import com.calnotra.android.nastaliq2.viewmodel.MainViewModel
import com.calnotra.android.nastaliq2.viewmodel.ViewMode
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.fragment_master.*

/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [OnFragmentInteractionListener] interface
 * to handle interaction events.
 */
class MasterFragment : Fragment() {

    // Set in onAttach and cleared in onDetach; it is told the note count after every list update.
    private var listener: OnFragmentInteractionListener? = null
    lateinit var viewModel: MainViewModel
    lateinit var adapter: MasterNoteListAdapter
    // Holds the latest undo snackbar so that navigating away can dismiss it, which commits its
    // pending delete.
    private var snackbar: Snackbar? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The spinner stays visible until the first notes emission hides it.
        showProgress(true)
        // The adapter starts empty, using the saved view mode; the notes observer fills it later.
        setupAdapter(ArrayList(), loadViewMode())

        activity?.let {
            viewModel = ViewModelProviders.of(it).get(MainViewModel::class.java)
        }

        viewModel.notes?.observe(viewLifecycleOwner, Observer { result ->
            rcvMasterList.adapter.let {
                (it as MasterNoteListAdapter).run {
                    // An empty result is passed as it is; otherwise the list is shown reversed,
                    // e.g. stored A, B, C appear as C, B, A.
                    val list = if (result.size == 0) result else result.asReversed()
                    this.updateList(list)
                    showProgress(false)
                    tvNoData.setVisibility(if (result.size == 0) View.VISIBLE else View.GONE)
                    listener?.updateNoteListSize(result.size)
                }
            }
        })
        viewModel.viewMode?.observe(viewLifecycleOwner, Observer { viewMode ->
            updateLayoutManager(viewMode)
            AppPreferences.saveInt(
                "key_view_mode",
                if (viewMode == ViewMode.LIST) 0 else 1
            )
        })
        // Pushing the saved mode triggers the observer above, which applies the layout and stores
        // the same value again.
        viewModel.viewMode?.setValue(loadViewMode())

        fabNewNote.setOnClickListener {
            // Dismissing an open undo snackbar here ends with a non-action event, so its note is
            // deleted before the add screen opens.
            hideSnackbar()
            findNavController().navigate(R.id.action_masterFragment_to_addFragment)
        }
    }

    // Tapping Undo only calls the adapter's undoRemove. A timeout, a swipe, a manual dismiss or a
    // replacing snackbar all end with an event other than the action, so each of them calls
    // deleteNote for the item.
    private fun showUndoSnackbar(item: NoteEntity) {
        // The decor view serves only as a check that a window exists; the snackbar itself is
        // anchored to the list.
        val view = activity?.window?.decorView?.rootView
        if (view != null) {
            snackbar = Snackbar.make(rcvMasterList, "Delete it?", Snackbar.LENGTH_LONG)
                .apply {
                    setAction("Undo it") {
                        rcvMasterList.adapter.let {
                            (it as MasterNoteListAdapter).run {
                                undoRemove()
                            }
                        }
                    }
                    addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                            super.onDismissed(transientBottomBar, event)
                            if (event != DISMISS_EVENT_ACTION) {
                                viewModel.deleteNote(item)
                            }
                        }
                    })
                    show()
                }
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_master, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    // Each call installs a new layout manager: GRID gives a vertical two-column grid, and every
    // other mode gives a linear list.
    private fun updateLayoutManager(viewMode: ViewMode) {
        rcvMasterList.layoutManager =
            if (viewMode == ViewMode.GRID) GridLayoutManager(requireContext(), 2, RecyclerView.VERTICAL, false)
            else LinearLayoutManager(requireContext())
    }

    private fun setupAdapter(list: List<NoteEntity>, viewMode: ViewMode) {
        updateLayoutManager(viewMode)
        // The callback receives the note, the action type, the item view (which may be null) and
        // the adapter position.
        adapter = MasterNoteListAdapter(list) { note, actionType, view, position ->
            when(actionType) {
                ItemActionType.CLICK -> {
                    hideSnackbar()
                    findNavController().navigate(R.id.action_masterFragment_to_detailFragment)
                    // The note is selected on the shared activity-scoped view model right after
                    // navigation to the detail screen is requested.
                    viewModel.selectNote(note)
                }
                ItemActionType.SHARE -> if(view != null) {
                    activity?.let { act ->
                        KeyboardUtils.shareView(act, view, R.layout.wait_view_small)
                    }
                }
                ItemActionType.MORE -> {
                    val menu = MenuBuilder(requireContext())

                    MenuInflater(requireContext()).inflate(R.menu.item_context_menu, menu)
                    val moreImage = view?.findViewById<ImageView>(R.id.icon_more)
                    // The MORE action requires an item view that contains icon_more, because the
                    // popup is anchored to that icon.
                    val popup = MenuPopupHelper(requireContext(), menu, moreImage!!)
                    popup.setForceShowIcon(true)?.let {
                        // Each menu id maps to an action. The callback returns true when the item
                        // is handled and false for unknown ids.
                        menu.setCallback(object  : MenuBuilder.Callback {
                            override fun onMenuModeChange(menu: MenuBuilder) {}

                            override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {

                                return when (item.itemId) {
                                    R.id.action_share_card -> {
                                        view?.let {
                                            activity?.let { act ->
                                                KeyboardUtils.shareView(act, view, R.layout.wait_view_small)
                                            }
                                        }
                                        true
                                    }
                                    R.id.action_copy -> {
                                        // Copying goes through the view model with only the note's
                                        // title and content.
                                        viewModel.copyNote(note.title, note.content)
                                        true
                                    }
                                    R.id.action_edit -> {
                                        hideSnackbar()
                                        findNavController().navigate(R.id.action_masterFragment_to_detailFragment)
                                        viewModel.selectNote(note)
                                        true
                                    }
                                    R.id.action_delete -> {
                                        // When the position is negative (e.g. -1) or the adapter
                                        // is empty, nothing is removed and the item is reported as
                                        // not handled.
                                        if (position >= 0 && adapter.itemCount > 0) {
                                            adapter.removeItem(position)
                                            true
                                        } else false
                                    }
                                    else -> false
                                }
                            }
                        })
                    }
                    popup.show()
                }

                // A DELETE action only shows the undo snackbar; the real delete waits until the
                // snackbar is dismissed.
                ItemActionType.DELETE -> showUndoSnackbar(note)
            }
        }

        rcvMasterList.adapter = adapter
        SwipeHelper.create(adapter, requireContext(), 0, ItemTouchHelper.LEFT)
            .attachToRecyclerView(rcvMasterList)
    }

    private fun showProgress(toShow: Boolean) {
        progLoading.visibility = if (toShow) View.VISIBLE else View.GONE
    }

    // Dismissing a visible snackbar fires its onDismissed with a manual event, so the note it
    // holds is deleted.
    private fun hideSnackbar() {
        snackbar?.let {
            if (it.isShown) it.dismiss()
        }
    }

    private fun loadViewMode(): ViewMode {
        // A stored 0, or no stored value, means LIST; any other integer means GRID.
        return if (AppPreferences.getInt("key_view_mode", 0) == 0) ViewMode.LIST else ViewMode.GRID
    }
}
