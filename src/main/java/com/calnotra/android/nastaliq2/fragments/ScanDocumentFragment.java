package com.calnotra.android.nastaliq2.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.a0;
import androidx.lifecycle.x;

import com.calnotra.android.nastaaleeq.R;
import com.calnotra.android.nastaliq2.viewmodel.MainViewModel;
import com.calnotra.android.ocrlib.views.CustomLiveCameraView;

import e.y.d.g_2;

import ocr.camera.core.scan.listener.DetectListener;
import ocr.camera.core.scan.result.SearchResult;
import ocr.camera.core.scan.result.SearchStatus;

import java.util.HashMap;

public final class ScanDocumentFragment extends Fragment implements DetectListener
{
	
	private HashMap viewCache;
	
	private MainViewModel viewModel;

	public void T()
	{
		super.T();
		this.clearViewCache();
	}


	public void U()
	{
		super.U();
	}


	public View a( LayoutInflater inflater,
									  ViewGroup container,
									  Bundle savedInstanceState)
	{
		g_2.b(inflater, "inflater");
		View view = inflater.inflate(R.layout.fragment_scan_document, container, false);
		return view;
	}


	/**
	 * The context must implement OnFragmentInteractionListener, otherwise attaching throws
	 * RuntimeException.
	 */
	public void a( Context context)
	{
		g_2.b(context, "context");
		super.a(context);
		if (context instanceof OnFragmentInteractionListener)
		{
			OnFragmentInteractionListener listener = (OnFragmentInteractionListener) context;
		}
		else
		{
			throw new RuntimeException(" must implement OnFragmentInteractionListener");
		}
	}


	@Override
	public void onDetected(SearchResult searchResult)
	{
		g_2.b(searchResult, "searchResult");
		// Only a SUCCESS result is handled. Its text is put on the shared OCR text before
		// navigating, so AddFragment's observer receives it. Other statuses are ignored.
		if (searchResult.getStatus() == SearchStatus.SUCCESS)
		{
			MainViewModel model = this.viewModel;
			// viewModel stays null only when no activity was available at lookup, and the throw
			// null then fails with NullPointerException.
			if (model == null)
			{
				g_2.c("viewModel");
				throw null;
			}

			model.getOcrText().a(searchResult.getText());
			androidx.navigation.fragment.a_2.a(this).f();
		}

	}


	public void b(Bundle savedInstanceState)
	{
		super.b(savedInstanceState);
		androidx.fragment.app.d_2 activity = this.i();
		if (activity != null)
		{

			// This is the same activity-scoped view model that AddFragment obtains, which lets the
			// OCR text pass between the two screens.
			x model = a0.a(activity).a(MainViewModel.class);
			this.viewModel = (MainViewModel) model;
		}

		((CustomLiveCameraView) this.findCachedView(R.id.liveview)).setDetectListener(this);
	}


	/**
	 * Returns null with no root view. Lookups, including misses stored as null, are cached per id.
	 */
	public View findCachedView(int viewId)
	{
        View result;
		if (this.viewCache == null)
		{
			this.viewCache = new HashMap();
		}

		View view = (View) this.viewCache.get(viewId);
		if (view == null)
		{

			View root = this.J();
			if (root == null)
			{
			    result = null;
				return result;
			}

			view = root.findViewById(viewId);
			this.viewCache.put(viewId, view);
		}
        result = view;
		return result;
	}


	public void clearViewCache()
	{
		if (this.viewCache != null)
		{
			this.viewCache.clear();
		}

	}


}
