package com.calnotra.android.nastaliq2;

import android.app.Application;

import com.calnotra.android.nastaliq2.models.NGlideModule;

import e.y.d.g_2;

/**
 * Application extender override methods to initialized required variables like Glide library
 */
public final class NastaliqApplication extends Application
{
	
	public static final Companion Companion = new Companion();

	private static NastaliqApplication instance;


	public static final NastaliqApplication getInstance()
	{
		return instance;
	}


	@Override
	public void onCreate()
	{
		super.onCreate();
		// Assigned before the Glide module is built, so anything constructed from here on can
		// reach the application through Companion.getInstance.
		instance = this;

		NGlideModule nGlideModule = new NGlideModule();
	}


	public static final class Companion
	{
		private Companion()
		{
		}


		public final NastaliqApplication getInstance()
		{
			NastaliqApplication application = NastaliqApplication.getInstance();
			// Until onCreate has run, instance is null and the throw null below ends in a
			// NullPointerException.
			if (application == null)
			{
				g_2.c("instance");
				throw null;
			}
			return application;
		}
	}
}
