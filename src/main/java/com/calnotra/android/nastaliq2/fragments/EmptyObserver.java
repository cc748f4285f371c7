/*
 * Stateless singleton observer that ignores every OCR text value it receives.
 */
package com.calnotra.android.nastaliq2.fragments;

import androidx.lifecycle.Observer;

final class EmptyObserver implements Observer<String>
{
	
	public static final EmptyObserver INSTANCE = new EmptyObserver();

	public final void onChanged(String t)
	{
		
	}
}
