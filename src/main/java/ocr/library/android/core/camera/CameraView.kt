package ocr.library.android.core.camera

import android.view.Surface

/**
 * The view that shows the camera preview, as [CameraHelper] sees it.
 */
interface CameraView {

    /** A surface on the view's texture, sized for the preview. */
    fun getSurface(): Surface

    fun sensorRotation(): Int?
}
