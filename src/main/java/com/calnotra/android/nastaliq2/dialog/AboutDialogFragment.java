/*
 * Shows the about layout as a full-screen dialog, applying the style in onCreate so it is in place
 * before the dialog window is created.
 */
package com.calnotra.android.nastaliq2.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.calnotra.android.nastaaleeq.R;

import java.util.HashMap;

/**
 * AboutDialogFragment shows about information
 */
public final class AboutDialogFragment extends DialogFragment
{
	
	private HashMap viewCache;

	public void onDestroyView()
	{
		super.onDestroyView();
		this.clearViewCache();
	}


	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.about_dialog_fragment, container, false);
	}


	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// setStyle only takes effect when it is called before the dialog is created, which is why
		// it sits in onCreate.
		this.setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
	}


	public void clearViewCache()
	{
		if (this.viewCache != null)
		{
			this.viewCache.clear();
		}

	}
}
