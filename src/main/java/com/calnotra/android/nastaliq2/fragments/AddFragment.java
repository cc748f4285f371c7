/*
 * Screen for writing a new note. onActivityCreated binds the activity-scoped MainViewModel, starts
 * a new note, and sets up the views, listeners and an observer for OCR text. Scanning runs as
 * camera permission check, then an alert, then navigation to the scan screen after the shared OCR
 * LiveData is reset; the observer copies any returned text into the body using font index 3. Body
 * edits reach the current note only when non-empty, and onDetach finishes adding and drops the
 * listener.
 */
package com.calnotra.android.nastaliq2.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.Observer;

import com.calnotra.android.nastaaleeq.R;
import com.calnotra.android.nastaliq2.ContentFragment;
import com.calnotra.android.nastaliq2.KeyboardUtils;
import com.calnotra.android.nastaliq2.db.NoteEntity;
import com.calnotra.android.nastaliq2.viewmodel.MainViewModel;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

/**
 * Add new note Fragment, this is a [BaseEditFragment] inherits from
 */
public final class AddFragment extends BaseEditFragment implements ContentFragment
{
	
	/**
	 * Maps view ids to views found under the fragment root; cleared in onDestroyView so views from
	 * a destroyed layout are not handed back.
	 */
	private HashMap viewCache;
	
	private Observer<String> ocrObserver;


	/**
	 * Accessor for the anonymous callbacks; throws the Kotlin uninitialized-property exception if
	 * it is read before onActivityCreated builds the observer.
	 */
	public static final Observer<String> getOcrObserver(AddFragment fragment)
	{
		Observer<String> observer = fragment.ocrObserver;
		if (observer == null)
		{
			Intrinsics.throwUninitializedPropertyAccessException("ocrObserver");
			throw null;
		}
		return observer;
	}


	public static final void showScanAlertFor(AddFragment fragment)
	{
		fragment.showScanAlert();
	}


	public static final void navigateToScannerFor(AddFragment fragment)
	{
		fragment.navigateToScanner();
	}

	
	private final void showScanAlert()
	{
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.requireContext());
		builder.setTitle(R.string.alert_title_scan);
		String message = this.getString(R.string.alert_message_scan);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public final void onClick(DialogInterface dialogInterface, int i)
			{
				AddFragment.navigateToScannerFor(AddFragment.this);
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}


	private final void navigateToScanner()
	{
		// Order matters: detaching before the reset to null keeps the observer from seeing that
		// null, and reattaching after navigate delivers the scanner's posted text once this
		// fragment is active again.
		this.getViewModel().getOcrText().removeObserver(this.ocrObserver);
		this.getViewModel().getOcrText().setValue(null);
		androidx.navigation.fragment.NavHostFragment.findNavController(this).navigate(R.id.action_addFragment_to_scanDocumentFragment);
		this.getViewModel().getOcrText().observe(this, this.ocrObserver);
	}


	public void onDestroyView()
	{
		super.onDestroyView();
		this.clearViewCache();
	}


	@Override
	public void onDetach()
	{
		super.onDetach();
		this.getViewModel().finishAdding();
		this.setListener(null);
		// Removes the shared EmptyObserver instance; ocrObserver itself is removed on non-empty
		// text or on permission denial.
		this.getViewModel().getOcrText().removeObserver(EmptyObserver.INSTANCE);
	}


	@Override
	protected void updateNoteBody(Editable editBody)
	{
		boolean isEmpty;
		// Null or empty text, e.g. after the field is cleared, leaves the stored body unchanged,
		// so the body cannot be emptied from this screen.
		if (editBody != null)
		{
			if (editBody.length() == 0)
			{
				isEmpty = true;
			}
			else
			{
				isEmpty = false;
			}
		}
		else
		{
			isEmpty = true;
		}

		if (!isEmpty)
		{
			NoteEntity note = this.getViewModel().getCurrentNote();
			if (note != null)
			{
				note.setBody(editBody.toString());
			}
		}

	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		androidx.fragment.app.FragmentActivity activity = this.getActivity();
		if (activity != null)
		{

			this.setViewModel(ViewModelProviders.of(activity).get(MainViewModel.class));
		}

		// A new current note is created on each activity creation, before the views and listeners
		// are set up.
		this.getViewModel().newNote();
		this.initViews();
		this.ocrObserver = new Observer<String>() {
			public final void onChanged(String t) {
				boolean isEmpty;
				if (t != null && t.length() != 0) {
					isEmpty = false;
				} else {
					isEmpty = true;
				}

				// The first non-empty result detaches the observer, while null or empty values
				// leave it attached.
				if (!isEmpty) {
					AddFragment.this.getViewModel().getOcrText().removeObserver(AddFragment.getOcrObserver(AddFragment.this));
				}

				NoteEntity note = AddFragment.this.getViewModel().getCurrentNote();
				if (note != null) {
					// Font index 3 is set on every delivery, including null or empty ones, before
					// the text replaces the body and the typeface is reapplied.
					note.setFontIndex(3);
				}

				((EditText)AddFragment.this.findCachedView(R.id.bodyText)).setText((CharSequence)t);
				AddFragment.this.applyFontType(FontType.FONT_TYPEFACE);
			}
		};
		this.initListeners();
	}


	@Override
	public View findCachedView(int viewId)
	{
         View result;
		if (this.viewCache == null)
		{
			this.viewCache = new HashMap();
		}

		// Cached per id; when the root view is gone nothing is stored and null comes back, and an
		// id that findViewById cannot find is searched again on each call.
		View view = (View) this.viewCache.get(viewId);
		if (view == null)
		{
			View root = this.getView();
			if (root == null)
			{
				result = null;
				return result;
			}

			view = root.findViewById(viewId);
			this.viewCache.put(viewId, view);
			result = view;
		}
		else
		{
			result = view;
		}

		return result;
	}


	@Override
	public void checkCameraPermission()
	{
		// If camera permission is already held, the alert shows at once; otherwise the runtime
		// request shows it when permission is granted.
		if (com.yanzhenjie.permission.AndPermission.hasPermissions(this, "android.permission.CAMERA"))
		{
			this.showScanAlert();
		}
		else
		{
			com.yanzhenjie.permission.runtime.PermissionRequest request = com.yanzhenjie.permission.AndPermission.with(this).runtime().permission("android.permission.CAMERA");
			request.onGranted(new com.yanzhenjie.permission.Action<List<String>>()
			{
				public final void onAction(List<String> permissions)
				{
					AddFragment.showScanAlertFor(AddFragment.this);
				}
			});
			request.onDenied(new com.yanzhenjie.permission.Action<List<String>>()
			{
				public final void onAction(List<String> permissions)
				{
					int duration = Toast.LENGTH_SHORT;
					Context context;
					int messageId;
					// Either branch toasts: a long toast with the rationale message, a short
					// toast with the denied message. The OCR observer is detached in
					// both cases.
					if (!AddFragment.this.shouldShowRequestPermissionRationale(permissions.get(0)))
					{
						context = AddFragment.this.getContext();
						messageId = R.string.camera_permission_rational;
						duration = Toast.LENGTH_LONG;
					}
					else
					{
						context = AddFragment.this.getContext();
						messageId = R.string.camera_permission_denied;
					}

					Toast.makeText(context, messageId, duration).show();
					AddFragment.this.getViewModel().getOcrText().removeObserver(AddFragment.getOcrObserver(AddFragment.this));
				}
			});
			request.start();
		}
	}


	@Override
	public void hideKeyboard()
	{
		androidx.fragment.app.FragmentActivity activity = this.getActivity();
		if (activity != null)
		{
            // Assumes the layout has editlayout; the cached lookup returns null once the view is
            // destroyed.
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
