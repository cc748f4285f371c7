/*
 * Checks the splash screen's timing: at 1400 ms of looper time it has started nothing and is not
 * finishing, while remote config already reads camera_document_scan as true; 200 ms later it has
 * started MainActivity and is finishing.
 */
package com.calnotra.android.nastaliq2;

import android.content.Intent;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest
{
	@Test
	public void opensMainActivity1500MsAfterRemoteConfigCompletesAndFinishes()
	{
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// 1400 ms is short of the 1500 ms delay, so nothing may be started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
		assertTrue(FirebaseRemoteConfig.getInstance().getBoolean("camera_document_scan"));

		// 200 ms more brings the total to 1600 ms, past the delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
