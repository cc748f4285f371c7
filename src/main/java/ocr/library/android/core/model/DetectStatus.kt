package ocr.library.android.core.model

enum class DetectStatus {
    /** The recognizer is still reading an earlier frame. */
    PROCESSING,
    SUCCESS,
    FAILED
}
