/*
 * Edit screen for an existing note. It reads the current note from the activity-scoped
 * MainViewModel, fills the body field, then sets up views and listeners from the base class. Each
 * body change is written to the note and passed to updateNote, and onDetach ends editing and drops
 * the listener. Camera scanning is not offered here.
 */
package com.calnotra.android.nastaliq2.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;

import com.calnotra.android.nastaaleeq.R;
import com.calnotra.android.nastaliq2.ContentFragment;
import com.calnotra.android.nastaliq2.KeyboardUtils;
import com.calnotra.android.nastaliq2.db.NoteEntity;
import com.calnotra.android.nastaliq2.viewmodel.MainViewModel;

import java.util.HashMap;

/**
 * Detail Fragment, will display details of the selected note. this also inherits from
 * [BaseEditFragment]
 *
 * @see BaseEditFragment
 */
public final class DetailFragment extends BaseEditFragment implements ContentFragment
{
	
	private HashMap viewCache;

	public void onDestroyView()
	{
		super.onDestroyView();
		this.clearViewCache();
	}


	public void onDetach()
	{
		super.onDetach();
		this.getViewModel().finishEditing();
		this.setListener(null);
	}


	@Override
	protected void updateNoteBody(Editable editBody)
	{
		NoteEntity note = this.getViewModel().getCurrentNote();
		if (note != null)
		{
			note.setBody(String.valueOf(editBody));
		}

		// Unlike AddFragment, an empty body is stored too, and each change goes to updateNote at
		// once.
		this.getViewModel().updateNote(note);
	}


	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		androidx.fragment.app.FragmentActivity activity = this.getActivity();
		if (activity != null)
		{
			this.setViewModel(ViewModelProviders.of(activity).get(MainViewModel.class));
		}

		NoteEntity note = this.getViewModel().getCurrentNote();
		String body = note != null ? note.getBody() : null;
		EditText bodyText = (EditText) this.findCachedView(R.id.bodyText);
		 // With no current note the body is null, which EditText shows as an empty field.
		 bodyText.setText((CharSequence) body);
		this.initViews();
		this.initListeners();
	}


	@Override
	public View findCachedView(int viewId)
	{
		if (this.viewCache == null)
		{
			this.viewCache = new HashMap();
		}

		View view;

		// Same lookup as AddFragment: cached per id, and null when the root view is gone.
		view = (View) this.viewCache.get(viewId);
		if (view == null)
		{
			View root = this.getView();
			if (root == null)
			{
			    view = null;
				return view;
			}

			view = root.findViewById(viewId);
			this.viewCache.put(viewId, view);
		}

		return view;
	}


	@Override
	public void checkCameraPermission()
	{
	}


	@Override
	public void hideKeyboard()
	{
		androidx.fragment.app.FragmentActivity activity = this.getActivity();
		if (activity != null)
		{
			ConstraintLayout layout = (ConstraintLayout) this.findCachedView(R.id.editlayout);
			KeyboardUtils.hideKeyboard(activity, layout);
		}

	}


	@Override
	public void clearViewCache()
	{
		if (this.viewCache != null)
		{
			this.viewCache.clear();
		}

	}


}
