package ocr.library.android.core.model

/**
 * The outcome of one camera frame; [text] is set on SUCCESS.
 */
class DetectResult(val status: DetectStatus, val text: String = "")
