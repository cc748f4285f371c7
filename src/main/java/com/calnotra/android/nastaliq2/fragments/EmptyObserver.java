package com.calnotra.android.nastaliq2.fragments;

import androidx.lifecycle.s;

/**
 * Shared observer that ignores every value, null included.
 */
final class EmptyObserver implements s<String>
{
	
	public static final EmptyObserver INSTANCE = new EmptyObserver();

	public final void a(String t)
	{
		
	}
}
