/*
 * Checks that MyWorker, run by a real WorkManager, succeeds on a request with a string under
 * input_key, answering "b kos" for "a qoz" under output_key, and fails on a request with no input.
 * Both requests go in one enqueue, and finished() waits on each by its own id, so the test does
 * not depend on which one ends first.
 */
package com.calnotra.android.nastaliq2.services;

import android.os.Looper;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyWorkerTest
{
	@Test
	public void workManagerRunsTheWorkerOnItsInputAndFailsWithoutOne() throws Exception
	{
		// Initialised as on a device, by the provider the manifest declares.
		Robolectric.setupContentProvider(WorkManagerInitializer.class, "com.calnotra.android.nastaaleeq.workmanager-init");
		// getInstance needs WorkManager to be initialised first, which the provider set up on the
		// line above does; without it this call throws.
		WorkManager workManager = WorkManager.getInstance(RuntimeEnvironment.getApplication());
		OneTimeWorkRequest replace = new OneTimeWorkRequest.Builder(MyWorker.class)
				.setInputData(new Data.Builder().putString("input_key", "a qoz").build()).build();
		OneTimeWorkRequest noInput = new OneTimeWorkRequest.Builder(MyWorker.class).build();
		workManager.enqueue(Arrays.asList(replace, noInput));

		WorkInfo replaced = finished(workManager, replace);
		assertEquals(WorkInfo.State.SUCCEEDED, replaced.getState());
		assertEquals("b kos", replaced.getOutputData().getString("output_key"));
		assertEquals(WorkInfo.State.FAILED, finished(workManager, noInput).getState());
	}

	/**
	 * Polls at most 200 times, 25 ms apart, idling the main looper so posted callbacks run. It
	 * returns the last WorkInfo read, which may still be unfinished or null if time runs out, so
	 * the caller's state assertion then fails.
	 */
	private static WorkInfo finished(WorkManager workManager, OneTimeWorkRequest request) throws Exception
	{
		WorkInfo info = null;
		for (int i = 0; i < 200 && (info == null || !info.getState().isFinished()); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
			// get() blocks until WorkManager answers the lookup for this request's id.
			info = workManager.getWorkInfoById(request.getId()).get();
		}
		return info;
	}
}
