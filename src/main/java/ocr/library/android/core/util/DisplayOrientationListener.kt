/*
 * Turns the frequent sensor angles into display rotation changes. Each angle only triggers a read
 * of the display's rotation, which is passed on when it differs from the last one.
 */
package ocr.library.android.core.util

import android.content.Context
import android.view.OrientationEventListener
import android.view.WindowManager

/**
 * Reports the display rotation (Surface.ROTATION_*) each time it changes while enabled.
 */
abstract class DisplayOrientationListener(context: Context) : OrientationEventListener(context) {

    private val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
    /**
     * -1 matches no rotation, so the first known reading always reports.
     */
    private var lastRotation = -1

    override fun onOrientationChanged(orientation: Int) {
        if (orientation == ORIENTATION_UNKNOWN) return
        val rotation = display.rotation
        if (rotation != lastRotation) {
            lastRotation = rotation
            onDisplayRotationChanged(rotation)
        }
    }

    abstract fun onDisplayRotationChanged(rotation: Int)
}
