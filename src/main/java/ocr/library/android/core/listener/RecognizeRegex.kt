package ocr.library.android.core.listener

/**
 * Set on the live camera view to accept only the parts of the recognized text that match [regex].
 */
interface RecognizeRegex {
    val regex: Regex
}
