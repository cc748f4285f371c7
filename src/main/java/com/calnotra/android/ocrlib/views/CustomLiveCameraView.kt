/*
 * Shows a live back-camera preview on a TextureView and feeds each YUV frame from an ImageReader
 * into on-device text recognition through TextProcessor, reporting successful results to
 * detectListener. Attaching or becoming visible calls startCamera, which opens the camera once the
 * texture exists. openCamera then runs setUpCameraOutputs to pick the camera, sizes and
 * ImageReader, applies configureTransform, opens the device under CameraHelper's lock and starts
 * the preview session. Frames go through PreviewImageListener to a per-image DetectResultHandler,
 * which closes the image and resumes or pauses preview by status. displayRotation is kept current
 * by an orientation listener and is shared by the transform, size selection and frame orientation
 * code.
 */
package com.calnotra.android.ocrlib.views

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.params.StreamConfigurationMap
import android.media.Image
import android.media.ImageReader
import android.util.AttributeSet
import android.util.Size
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import ocr.library.android.core.R
import ocr.library.android.core.listener.DetectListener
import ocr.library.android.core.listener.RecognizeRegex
import ocr.library.android.core.camera.CameraHelper
import ocr.library.android.core.camera.CameraView
import ocr.library.android.core.processing.CompareSizesByArea
import ocr.library.android.core.processing.TextProcessor
import ocr.library.android.core.model.DetectResult
import ocr.library.android.core.model.DetectStatus
import ocr.library.android.core.util.DisplayOrientationListener
import ocr.library.android.core.util.RectUtils

import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage

import timber.log.Timber

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.util.Collections
import java.util.concurrent.TimeUnit

import kotlin.math.min

@Suppress("unused")
class CustomLiveCameraView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), CameraView {

    /**
     * Styled attributes filled by readStyleAttributes at the end of init; each starts at zero
     * until then.
     */
    private var showScanRegion = false
    private var scanRegionColor = 0
    private var successDrawable = 0
    private var regionYOffset = 0
    private var regionXOffset = 0

    /**
     * Receives only SUCCESS results, on the main thread, after the optional success-mark delay.
     */
    var detectListener: DetectListener? = null

    private lateinit var previewSize: Size

    private val textRecognizer = FirebaseVision.getInstance().onDeviceTextRecognizer

    private val textProcessor = TextProcessor(textRecognizer)

    /**
     * A Surface.ROTATION_* value, first read from the default display in init and then updated by
     * the orientation listener.
     */
    var displayRotation: Int = 0

    private var textureView: AutoFitTextureView

    //camera
    private var cameraHelper: CameraHelper? = null

    private var overlayView: CustomSurfaceView? = null

    private var orientationListener: DisplayOrientationListener? = null

    private fun readStyleAttributes(attrs: AttributeSet?) {
        // The array is recycled in finally, so it is released even if a getter throws. A
        // successDrawable of -1 means no success mark, and onDetectResult checks for that value.
        context.theme.obtainStyledAttributes(attrs, R.styleable.CustomLiveCameraView, 0, 0).also { array ->
            try {
                showScanRegion = array.getBoolean(R.styleable.CustomLiveCameraView_showScanRegion, false)
                scanRegionColor = array.getResourceId(R.styleable.CustomLiveCameraView_scanRegionColor, R.color.colorAccent)
                successDrawable = array.getResourceId(R.styleable.CustomLiveCameraView_successDrawable, -1)
                regionXOffset = array.getDimensionPixelSize(R.styleable.CustomLiveCameraView_regionXOffset, 0)
                regionYOffset = array.getDimensionPixelSize(R.styleable.CustomLiveCameraView_regionYOffset, 0)
            } finally {
                array.recycle()
            }
        }
    }

    /**
     * inflate must run before the findViewById calls, or they find no children. Properties
     * declared below this block, such as surfaceListener, are assigned after it, which is fine
     * because they are used only from later callbacks.
     */
    init {
        val activity = getActivity()
        displayRotation = activity?.windowManager?.defaultDisplay?.rotation ?: 0

        inflate(context, R.layout.live_camera_view, this)
        textureView = findViewById(R.id.texture)
        cameraHelper = CameraHelper(this)
        overlayView = findViewById(R.id.customSurfaceView)

        // The listener is enabled here and enabled again on every attach, then disabled on detach.
        orientationListener = object : DisplayOrientationListener(context) {
            override fun onDisplayRotationChanged(rotation: Int) {
                displayRotation = rotation
            }
        }.also { it.enable() }

        readStyleAttributes(attrs)
    }


    /**
     * Installed by startCamera only when the texture is not yet available, so the first
     * onSurfaceTextureAvailable opens the camera.
     */
    private val surfaceListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
            openCamera(width, height)
        }

        override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
            return true
        }

        override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
            configureTransform(width, height)
        }

        override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {

        }
    }

    /**
     * previewSize is lateinit and set by setUpCameraOutputs. A size-change callback arriving
     * before then, for example with the camera permission denied, leaves the transform unchanged.
     */
    private fun configureTransform(width: Int, height: Int) {
        if (!::previewSize.isInitialized) return
        val matrix = Matrix()
        val viewRect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        // Width and height are swapped, so a 1920x1080 preview gives a 1080x1920 buffer rect that
        // is centred on the view before mapping.
        val bufferRect = RectF(0f, 0f, previewSize.height.toFloat(), previewSize.width.toFloat())
        val centerX = viewRect.centerX()
        val centerY = viewRect.centerY()

        when (displayRotation) {
            Surface.ROTATION_90, Surface.ROTATION_270 -> {
                bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY())

                // The smaller of the two ratios is used. For a 1920x1080 view with a 1920x1080
                // preview, both ratios are 1, so the scale is 1.
                val scale: Float = min(
                    height / previewSize.height.toFloat(),
                    width / previewSize.width.toFloat()
                )

                matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL)
                matrix.postScale(scale, scale, centerX, centerY)
                // ROTATION_90 (1) gives 90*(1-2) = -90 degrees, and ROTATION_270 (3) gives +90
                // degrees.
                matrix.postRotate((90 * (displayRotation - 2)).toFloat(), centerX, centerY)
            }
            // ROTATION_0 falls through both branches and keeps the identity matrix.
            Surface.ROTATION_180 -> matrix.postRotate(180f, centerX, centerY)
        }

        textureView.setTransform(matrix)
    }

    private fun openCamera(width: Int, height: Int) {
        // Without the permission, setUpCameraOutputs never runs, so previewSize stays
        // uninitialized.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) {
            Toast.makeText(context, "Camera Access denied, please go to setting...", Toast.LENGTH_SHORT).show()
            return
        }

        setUpCameraOutputs(width, height)
        configureTransform(width, height)

        val manager = context?.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            // A false result after 2500 ms throws, and the catch below does not handle it. If
            // cameraHelper is null the comparison is null rather than false, so execution
            // continues and the let below does nothing.
            if (cameraHelper?.cameraOpenCloseLock?.tryAcquire(2500, TimeUnit.MILLISECONDS) == false) {
                throw RuntimeException("Time out waiting to lock camera opening.")
            }
            cameraHelper?.let { manager.openCamera(it.cameraId, it.stateCallback, it.backgroundHandler) }
        } catch (e: CameraAccessException) {
            // The camera did not open, so no state callback will release the lock taken above.
            cameraHelper?.cameraOpenCloseLock?.release()
            Timber.e(e.toString())
        } catch (e: InterruptedException) {
            throw RuntimeException("Interrupted while trying to lock camera opening.", e)
        }

        // Reached both after a successful open request and after a logged CameraAccessException.
        cameraHelper?.createPreviewSession()
    }

    /**
     * True when the display and the sensor are a quarter turn apart. For example, ROTATION_0 with
     * a sensor orientation of 90 returns true. An invalid rotation is logged and returns false,
     * and a null cameraHelper makes every comparison false.
     */
    private fun isSwappedDimensions(rotation: Int): Boolean {
        if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_90
            && rotation != Surface.ROTATION_180 && rotation != Surface.ROTATION_270
        ) {
            Timber.e("Display rotation is invalid %d:", rotation)
        }

        when (rotation) {
            Surface.ROTATION_90, Surface.ROTATION_270 ->
                return cameraHelper?.sensorOrientation == 0 || cameraHelper?.sensorOrientation == 180
            Surface.ROTATION_0, Surface.ROTATION_180 ->
                return cameraHelper?.sensorOrientation == 90 || cameraHelper?.sensorOrientation == 270
        }
        return false
    }

    /**
     * Walks the baseContext chain, because the view's context may wrap the Activity in one or more
     * ContextWrappers.
     */
    private fun getActivity(): Activity? {
        var context = context
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    private fun setUpCameraOutputs(width: Int, height: Int) {
        val manager = context?.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            // The first camera whose facing is null or not front, and which has a stream
            // configuration map, is configured; the return at the end of the branch skips all
            // later cameras.
            manager.cameraIdList.forEach {
                val characteristics = manager.getCameraCharacteristics(it)
                val facing = characteristics.get(CameraCharacteristics.LENS_FACING)
                if (facing == null || facing != CameraCharacteristics.LENS_FACING_FRONT) {
                    val map: StreamConfigurationMap =
                        characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                            ?: return@forEach

                    //find appropriate preview size for our surface
                    val largest = Collections.max(map
                        .getOutputSizes(ImageFormat.JPEG).asList(), CompareSizesByArea()
                    )

                    val screenWidth = Resources.getSystem().displayMetrics.widthPixels
                    val screenHeight = Resources.getSystem().displayMetrics.heightPixels
                    // This local shadows the previewSize property: the ImageReader gets the
                    // camera's YUV output size that best fits the screen in pixels.
                    val previewSize = chooseOptimalSize(
                        map.getOutputSizes(ImageFormat.YUV_420_888), screenWidth, screenHeight, 1920, 1080, largest
                    )

                    cameraHelper?.let { helper ->
                        val imageReader =
                            ImageReader.newInstance(previewSize.width, previewSize.height, ImageFormat.YUV_420_888, 2)
                        imageReader.setOnImageAvailableListener(imageAvailableListener, cameraHelper?.backgroundHandler)
                        helper.imageReader = imageReader
                    }

                    // Must be set before isSwappedDimensions below, which reads it.
                    cameraHelper?.sensorOrientation =
                        characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)!!

                    val swappedDimension = isSwappedDimensions(displayRotation)

                    val displaySize = Point()
                    getActivity()?.windowManager?.defaultDisplay?.getSize(displaySize)

                    // For example, a portrait view of 1080x1920 at ROTATION_0 with a sensor
                    // orientation of 90 is swapped, so sizes are chosen against 1920x1080.
                    val rotatedPreviewWidth = if (swappedDimension) height else width
                    val rotatedPreviewHeight = if (swappedDimension) width else height
                    val maxPreviewWidth = if (swappedDimension) displaySize.y else displaySize.x
                    val maxPreviewHeight = if (swappedDimension) displaySize.x else displaySize.y

                    this.previewSize = chooseOptimalSize(
                        map.getOutputSizes(SurfaceTexture::class.java), rotatedPreviewWidth, rotatedPreviewHeight,
                        maxPreviewWidth.coerceAtMost(1920),
                        maxPreviewHeight.coerceAtMost(1080),
                        largest
                    )

                    // In portrait the sizes are passed as height, width so the view matches the
                    // rotated preview.
                    val orientation = resources.configuration.orientation
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        textureView.setAspectRatio(this.previewSize.width, this.previewSize.height)
                    } else {
                        textureView.setAspectRatio(this.previewSize.height, this.previewSize.width)
                    }

                    cameraHelper?.flashSupported =
                        characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
                    cameraHelper?.cameraId = it

                    // Uses the view's current width and height, so the region reflects the layout
                    // at the moment the camera opens.
                    if (showScanRegion) {
                        updateScanRegion()
                    }

                    return
                }
            }

        } catch (e: CameraAccessException) {
            Timber.e(e.toString())
        } catch (e: NullPointerException) {
        }
    }

    private fun updateScanRegion() {
        // With a 1080x1920 view and zero offsets this starts as 0,0,1080,1920, and
        // RectUtils.scaleRect is then applied with 0.95 in each axis.
        val scanRegion = RectF(Rect(0, 0, width + regionXOffset, height + regionYOffset))
        RectUtils.scaleRect(scanRegion, 0.95f, 0.95f)

        overlayView?.let {
            it.setRegionColor(scanRegionColor)
            // roundOut widens the float rect to whole pixels outward before drawing.
            it.drawRoundedRect(Rect().apply { scanRegion.roundOut(this) })
        }
    }

    private val imageAvailableListener = PreviewImageListener()

    private inner class PreviewImageListener : ImageReader.OnImageAvailableListener {
        override fun onImageAvailable(reader: ImageReader) {
            // The recognition orientation comes from CameraHelper.ORIENTATIONS, looked up by the
            // current displayRotation.
            val orientation = CameraHelper.ORIENTATIONS.get(displayRotation)
            var image: Image? = null
            try {
                image = reader.acquireNextImage()
                image?.let {
                    val visionImage = FirebaseVisionImage.fromMediaImage(it, orientation)
                    // On this path the image stays open; ownership passes to DetectResultHandler,
                    // which closes it once recognition reports back.
                    textProcessor.process(visionImage, DetectResultHandler(it)::onDetectResult)
                }
            } catch (e: Exception) {
                // Any failure before hand-off closes the image here so the two-image reader is not
                // exhausted.
                image?.close()
            }
        }

        private inner class DetectResultHandler(private val image: Image) {

            /**
             * PROCESSING closes the frame and shows processing. SUCCESS closes it, resumes preview
             * and notifies the listener. FAILED closes it and resumes preview.
             */
            fun onDetectResult(result: DetectResult) {
                val resultDelay: Long
                when (result.status) {
                    DetectStatus.PROCESSING -> {
                        image.close()
                        cameraHelper?.showProcessing()
                    }
                    DetectStatus.SUCCESS -> {
                        image.close()
                        cameraHelper?.resumePreview()
                        // With a success drawable set, the mark is drawn and the listener is
                        // notified 500 ms later; otherwise the delay is 0.
                        resultDelay = if (successDrawable!= -1) {
                            overlayView?.drawResource(successDrawable)
                            500L
                        } else {
                            0L
                        }
                        // Dispatchers.Main makes detectListener run on the UI thread, even though
                        // results may arrive elsewhere.
                        GlobalScope.launch(Dispatchers.Main) {
                            // give some time to user to see success mark
                            delay(resultDelay)
                            detectListener?.onDetect(result)
                        }
                    }
                    DetectStatus.FAILED -> {
                        image.close()
                        cameraHelper?.resumePreview()
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * The background thread starts first, because the ImageReader listener and openCamera use
     * cameraHelper's backgroundHandler.
     */
    private fun startCamera() {
        cameraHelper?.startBackgroundThread()

        if (textureView.isAvailable) {
            openCamera(textureView.width, textureView.height)
        } else {
            textureView.surfaceTextureListener = surfaceListener
        }
    }

    /**
     * The camera is closed before its handler thread stops.
     */
    private fun stopCamera() {
        cameraHelper?.closeCamera()
        cameraHelper?.stopBackgroundThread()
    }

    /**
     * Reading previewSize here throws if setUpCameraOutputs has not run. The buffer is sized to
     * previewSize so frames match configureTransform.
     */
    override fun getSurface(): Surface {
        val texture: SurfaceTexture = textureView.surfaceTexture
        texture.setDefaultBufferSize(previewSize.width, previewSize.height)
        return Surface(texture)
    }

    /**
     * Returns the display rotation, not cameraHelper.sensorOrientation.
     */
    override fun sensorRotation(): Int? {
        return displayRotation
    }

    companion object {

        /**
         * Keeps sizes within maxWidth and maxHeight and with the same aspect as aspectRatio. It
         * returns the smallest size covering width x height, otherwise the largest smaller one,
         * otherwise choices[0].
         */
        private fun chooseOptimalSize(
            choices: Array<Size>, width: Int, height: Int,
            maxWidth: Int, maxHeight: Int, aspectRatio: Size
        ): Size {
            val bigEnough = ArrayList<Size>()
            val notBigEnough = ArrayList<Size>()
            val w = aspectRatio.width
            val h = aspectRatio.height
            for (option in choices) {
                // Integer math: for a 4032x3024 reference, 1440*3024/4032 = 1080, so 1440x1080
                // matches.
                if (option.width <= maxWidth && option.height <= maxHeight && option.height == option.width * h / w
                ) {
                    if (option.width >= width && option.height >= height) {
                        bigEnough.add(option)
                    } else {
                        notBigEnough.add(option)
                    }
                }
            }

            when {
                bigEnough.size > 0 -> return Collections.min(bigEnough, CompareSizesByArea())
                notBigEnough.size > 0 -> return Collections.max(notBigEnough, CompareSizesByArea())
                else -> {
                    Timber.e("Couldn't find any suitable preview size")
                }
            }
            return choices[0]
        }
    }

    /**
     * Both attaching and becoming visible lead to startCamera.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        orientationListener?.enable()
        startCamera()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        orientationListener?.disable()
        stopCamera()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Any state other than VISIBLE stops the camera, and VISIBLE starts it again.
        if (visibility != View.VISIBLE) {
            stopCamera()
        } else {
            startCamera()
        }
    }

    /**
     * Forwards the pattern to TextProcessor, which applies it to later frames.
     */
    fun setRecognizeRegex(recognizeRegex: RecognizeRegex) {
        textProcessor.setRegex(recognizeRegex)
    }
}
