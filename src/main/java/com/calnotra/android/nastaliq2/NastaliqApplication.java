/*
 * Keeps the running Application in a static field once onCreate runs and registers the note event
 * subscriber, so other code can reach the application context through Companion.getInstance.
 */
package com.calnotra.android.nastaliq2;

import android.app.Application;

import com.calnotra.android.nastaaleeq.event.NoteEventSubscriber;
import com.calnotra.android.nastaliq2.models.NGlideModule;

import kotlin.jvm.internal.Intrinsics;

/**
 * Application extender override methods to initialized required variables like Glide library
 */
public final class NastaliqApplication extends Application
{
	
	public static final Companion Companion = new Companion();

	private static NastaliqApplication instance;


	/**
	 * Returns null until onCreate has set the field; Companion.getInstance is the variant that
	 * throws instead.
	 */
	public static final NastaliqApplication getInstance()
	{
		return instance;
	}


	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;

		NGlideModule nGlideModule = new NGlideModule();
		NoteEventSubscriber.register();
	}


	public static final class Companion
	{
		private Companion()
		{
		}


		public final NastaliqApplication getInstance()
		{
			NastaliqApplication application = NastaliqApplication.getInstance();
			// Reaching this branch means onCreate has not run yet, so the call throws.
			if (application == null)
			{
				Intrinsics.throwUninitializedPropertyAccessException("instance");
				throw null;
			}
			return application;
		}
	}
}
