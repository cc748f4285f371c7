package com.calnotra.android.nastaliq2.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.c_2;

import com.calnotra.android.nastaaleeq.R;

import e.y.d.g_2;

import java.util.HashMap;

/**
 * AboutDialogFragment shows about information
 */
public final class AboutDialogFragment extends c_2
{
	
	private HashMap viewCache;

	public void T()
	{
		super.T();
		// Cached views are dropped so later lookups cannot return views from a discarded layout.
		this.clearViewCache();
	}


	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		g_2.b(inflater, "inflater");
		// With attachToRoot false the view is returned without being added to container here.
		View view = inflater.inflate(R.layout.about_dialog_fragment, container, false);

		return view;
	}


	public void c(Bundle savedInstanceState)
	{
		super.c(savedInstanceState);
		this.b(0, R.style.FullScreenDialogStyle);
	}


	public void clearViewCache()
	{
		if (this.viewCache != null)
		{
			this.viewCache.clear();
		}

	}
}
