/*
 * Camera screen that waits for OCR detection. It registers itself as the detect listener on the
 * live camera view; on a successful result it posts the text to the activity-scoped MainViewModel
 * and navigates back up. The previous screen receives that text through its observer on the same
 * LiveData. Its host activity must implement OnFragmentInteractionListener, or attaching fails.
 */
package com.calnotra.android.nastaliq2.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.calnotra.android.nastaaleeq.R;
import com.calnotra.android.nastaliq2.viewmodel.MainViewModel;
import com.calnotra.android.ocrlib.views.CustomLiveCameraView;

import kotlin.jvm.internal.Intrinsics;

import ocr.library.android.core.listener.DetectListener;
import ocr.library.android.core.model.DetectResult;
import ocr.library.android.core.model.DetectStatus;

import java.util.HashMap;

public final class ScanDocumentFragment extends Fragment implements DetectListener
{
	
	private HashMap viewCache;
	
	/**
	 * Set in onActivityCreated; onDetect throws if a result arrives before that.
	 */
	private MainViewModel viewModel;

	public void onDestroyView()
	{
		super.onDestroyView();
		this.clearViewCache();
	}


	public void onDetach()
	{
		super.onDetach();
	}


	public View onCreateView( LayoutInflater inflater,
									  ViewGroup container,
									  Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_scan_document, container, false);
	}


	public void onAttach( Context context)
	{
		super.onAttach(context);
		// The cast result is not kept; this check only enforces the host contract and throws a
		// RuntimeException when it is not met.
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
	public void onDetect(DetectResult searchResult)
	{
		// Non-success statuses are ignored, so the scanner stays open until text is detected.
		if (searchResult.getStatus() == DetectStatus.SUCCESS)
		{
			MainViewModel model = this.viewModel;
			if (model == null)
			{
				Intrinsics.throwUninitializedPropertyAccessException("viewModel");
				throw null;
			}

			// postValue hands the value to the main thread, so this listener need not run on it;
			// navigating up then returns to the screen that opened the scanner.
			model.getOcrText().postValue(searchResult.getText());
			androidx.navigation.fragment.NavHostFragment.findNavController(this).navigateUp();
		}

	}


	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		androidx.fragment.app.FragmentActivity activity = this.getActivity();
		if (activity != null)
		{

			this.viewModel = ViewModelProviders.of(activity).get(MainViewModel.class);
		}

		((CustomLiveCameraView) this.findCachedView(R.id.liveview)).setDetectListener(this);
	}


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

			View root = this.getView();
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
