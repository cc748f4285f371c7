package ocr.library.android.core.listener

import ocr.library.android.core.model.DetectResult

/**
 * Receives the recognized text from the live camera view, on the main thread.
 */
interface DetectListener {
    fun onDetect(result: DetectResult)
}
