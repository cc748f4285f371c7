package ocr.library.android.core.camera

import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.util.SparseIntArray
import android.view.Surface

import timber.log.Timber

import java.util.concurrent.Semaphore

/**
 * Camera2 work for a [CameraView]: the open/close lock, the background thread that camera
 * callbacks and frames run on, and a repeating preview that feeds the view's surface and
 * [imageReader] together.
 */
class CameraHelper(private val cameraView: CameraView) {

    /** Taken before opening; released once the camera has opened, failed or is closed. */
    val cameraOpenCloseLock = Semaphore(1)
    var cameraId = ""
    var imageReader: ImageReader? = null
    var sensorOrientation = 0
    var flashSupported = false
    var backgroundHandler: Handler? = null
        private set

    private var backgroundThread: HandlerThread? = null
    private var cameraDevice: CameraDevice? = null
    private var captureSession: CameraCaptureSession? = null
    private var previewRequest: CaptureRequest? = null

    val stateCallback = object : CameraDevice.StateCallback() {
        override fun onOpened(camera: CameraDevice) {
            cameraOpenCloseLock.release()
            cameraDevice = camera
            createPreviewSession()
        }

        override fun onDisconnected(camera: CameraDevice) {
            cameraOpenCloseLock.release()
            camera.close()
            cameraDevice = null
        }

        override fun onError(camera: CameraDevice, error: Int) {
            Timber.e("Camera error %d", error)
            onDisconnected(camera)
        }
    }

    /**
     * Starts the preview on the view's surface and the image reader. Until the camera has opened
     * this does nothing; onOpened calls it again.
     */
    fun createPreviewSession() {
        val camera = cameraDevice ?: return
        val reader = imageReader ?: return
        cameraCall {
            val surface = cameraView.getSurface()
            val builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
                addTarget(surface)
                addTarget(reader.surface)
                set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                if (flashSupported) {
                    set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH)
                }
            }
            camera.createCaptureSession(listOf(surface, reader.surface), object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(session: CameraCaptureSession) {
                    if (cameraDevice == null) return
                    captureSession = session
                    previewRequest = builder.build()
                    resumePreview()
                }

                override fun onConfigureFailed(session: CameraCaptureSession) {
                    Timber.e("Preview session configuration failed")
                }
            }, backgroundHandler)
        }
    }

    /** Holds the preview (and the frames) while the recognizer reads a frame. */
    fun showProcessing() {
        cameraCall { captureSession?.stopRepeating() }
    }

    fun resumePreview() {
        val request = previewRequest ?: return
        cameraCall { captureSession?.setRepeatingRequest(request, null, backgroundHandler) }
    }

    /** The view starts the camera both on attach and on becoming visible: one thread serves both. */
    fun startBackgroundThread() {
        if (backgroundThread != null) return
        backgroundThread = HandlerThread("CameraBackground").also {
            it.start()
            backgroundHandler = Handler(it.looper)
        }
    }

    fun stopBackgroundThread() {
        backgroundThread?.quitSafely()
        try {
            backgroundThread?.join()
        } catch (e: InterruptedException) {
            Timber.e(e)
        }
        backgroundThread = null
        backgroundHandler = null
    }

    fun closeCamera() {
        try {
            cameraOpenCloseLock.acquire()
            captureSession?.close()
            captureSession = null
            cameraDevice?.close()
            cameraDevice = null
            imageReader?.close()
            imageReader = null
        } catch (e: InterruptedException) {
            throw RuntimeException("Interrupted while trying to lock camera closing.", e)
        } finally {
            cameraOpenCloseLock.release()
        }
    }

    /** A session call may meet a camera that was just closed: that is logged, not thrown. */
    private inline fun cameraCall(block: () -> Unit) {
        try {
            block()
        } catch (e: CameraAccessException) {
            Timber.e(e)
        } catch (e: IllegalStateException) {
            Timber.e(e)
        }
    }

    companion object {
        /**
         * Display rotation -> FirebaseVisionImage rotation code (0..3 = 0/90/180/270 degrees) for
         * a back camera whose sensor is mounted at 90 degrees.
         */
        val ORIENTATIONS = SparseIntArray().apply {
            append(Surface.ROTATION_0, 1)
            append(Surface.ROTATION_90, 0)
            append(Surface.ROTATION_180, 3)
            append(Surface.ROTATION_270, 2)
        }
    }
}
