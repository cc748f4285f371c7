package com.calnotra.android.nastaliq2.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.calnotra.android.nastaaleeq.R;
import com.calnotra.android.nastaliq2.MainActivity;
import com.calnotra.android.nastaliq2.SplashScreenActivity;
import com.calnotra.android.nastaliq2.db.NoteDataBase;
import com.calnotra.android.ocrlib.views.CustomLiveCameraView;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import ocr.library.android.core.camera.CameraHelper;
import ocr.library.android.core.model.DetectResult;
import ocr.library.android.core.model.DetectStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.Supplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The add screen's scan item, the camera permission, the scan screen and its result. */
@RunWith(RobolectricTestRunner.class)
public class ScanDocumentFragmentTest
{
	private MainActivity main;

	@After
	public void closeDatabase()
	{
		if (NoteDataBase.getInstance() != null) NoteDataBase.getInstance().close();
		NoteDataBase.setInstance(null);
	}

	/** Runs the main looper until the value (made on other threads too) is there, at most 5 s. */
	private static <T> T await(Supplier<T> value) throws InterruptedException
	{
		T result = null;
		for (int i = 0; result == null && i < 100; i++, Thread.sleep(50))
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			result = value.get();
		}
		return result;
	}

	/** From the launcher to the add screen, then a tap on its scan item. */
	private void tapScanItem() throws InterruptedException
	{
		SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
		Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
		main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		main.findViewById(R.id.fabNewNote).performClick();
		View scanItem = await(() -> main.<View>findViewById(R.id.nav_scanDocument));
		assertTrue(scanItem.isShown());
		scanItem.performClick();
	}

	private Fragment screen()
	{
		return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
	}

	/** A phone whose camera refuses to open with an access error. */
	@Implements(CameraManager.class)
	public static class RefusingCameraManager extends ShadowCameraManager
	{
		@Implementation
		protected void openCamera(String cameraId, CameraDevice.StateCallback callback, Handler handler) throws CameraAccessException
		{
			throw new CameraAccessException(CameraAccessException.CAMERA_DISABLED);
		}
	}

	/**
	 * Grants the camera, gives the phone an accelerometer, accepts the scan alert and, on the scan
	 * screen, gives the texture's arrival a back camera with its sizes; returns the view's helper.
	 */
	private CameraHelper openCamera() throws InterruptedException
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		tapScanItem();
		shadowOf(main.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> screen() instanceof ScanDocumentFragment ? true : null);

		CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
		ShadowCameraCharacteristics shadow = Shadow.extract(camera);
		shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
		shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
				.addOutputSize(0x21 /* BLOB = JPEG */, new Size(1600, 1200)).addOutputSize(new Size(640, 480))
				.addOutputSize(ImageFormat.YUV_420_888, new Size(1280, 720)).addOutputSize(ImageFormat.YUV_420_888, new Size(800, 600)).build());
		shadowOf(main.getSystemService(CameraManager.class)).addCamera("0", camera);
		CustomLiveCameraView live = main.findViewById(R.id.liveview);
		TextureView texture = live.findViewById(R.id.texture);
		SurfaceTexture surfaceTexture = new SurfaceTexture(0);
		// A size change before the camera is set up leaves the view as it is.
		texture.getSurfaceTextureListener().onSurfaceTextureSizeChanged(surfaceTexture, 640, 360);
		texture.setSurfaceTexture(surfaceTexture);
		texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surfaceTexture, 360, 640);
		return ReflectionHelpers.getField(live, "cameraHelper");
	}

	@Test
	public void scannedTextReachesTheAddScreenBody() throws Exception
	{
		CameraHelper helper = openCamera();
		assertEquals("0", helper.getCameraId());
		// Frames are read at a 4:3 YUV size the camera offers, the smallest that covers the screen.
		assertEquals(new Size(800, 600), new Size(helper.getImageReader().getWidth(), helper.getImageReader().getHeight()));
		assertFalse(shadowOf(main.getSystemService(SensorManager.class)).getListeners().isEmpty());

		// The camera view hands a SUCCESS result to its listener on the main thread.
		((ScanDocumentFragment) screen()).onDetect(new DetectResult(DetectStatus.SUCCESS, "Scanned text"));
		await(() -> screen() instanceof AddFragment ? true : null);
		assertEquals("Scanned text", ((EditText) main.findViewById(R.id.bodyText)).getText().toString());
		assertEquals(3, main.viewModel.getCurrentNote().getFontIndex());
		// The scan screen has gone: its view no longer follows the display's rotation.
		assertTrue(shadowOf(main.getSystemService(SensorManager.class)).getListeners().isEmpty());
	}

	@Test
	@Config(shadows = RefusingCameraManager.class)
	public void cameraAccessErrorFreesTheOpenLock() throws Exception
	{
		assertEquals(1, openCamera().getCameraOpenCloseLock().availablePermits());
	}

	/** Denied in AndPermission's request: the rationale toast, or the denied toast once Android would explain. */
	@Test
	public void deniedCameraToastsRationaleOrDenied() throws Exception
	{
		for (boolean explain : new boolean[]{false, true})
		{
			ShadowToast.reset();
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, explain);
			tapScanItem();
			Intent request = await(() -> shadowOf(main).getNextStartedActivity());
			Robolectric.buildActivity(BridgeActivity.class, request).setup().get().onRequestPermissionsResult(
					1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
			assertEquals(main.getString(explain ? R.string.camera_permission_denied : R.string.camera_permission_rational),
					await(ShadowToast::getTextOfLatestToast));
			assertEquals(explain ? 0 : 1, ShadowToast.getLatestToast().getDuration());
			assertNull(ShadowDialog.getLatestDialog());
		}
	}
}
