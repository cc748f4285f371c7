package ocr.library.android.core.processing

import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer

import ocr.library.android.core.listener.RecognizeRegex
import ocr.library.android.core.model.DetectResult
import ocr.library.android.core.model.DetectStatus

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Hands camera frames to the text recognizer, one at a time. A frame that arrives while another
 * is being read gets PROCESSING; a read frame gets SUCCESS with its text, or FAILED when no text
 * (or, with a regex set, no matching text) was found.
 */
class TextProcessor(private val recognizer: FirebaseVisionTextRecognizer) {

    private val busy = AtomicBoolean(false)
    private var recognizeRegex: RecognizeRegex? = null

    fun setRegex(regex: RecognizeRegex) {
        recognizeRegex = regex
    }

    fun process(image: FirebaseVisionImage, callback: (DetectResult) -> Unit) {
        if (!busy.compareAndSet(false, true)) {
            callback(DetectResult(DetectStatus.PROCESSING))
            return
        }
        recognizer.processImage(image).addOnCompleteListener { task ->
            busy.set(false)
            val text = if (task.isSuccessful) filter(task.result?.text.orEmpty()) else ""
            callback(
                if (text.isBlank()) DetectResult(DetectStatus.FAILED)
                else DetectResult(DetectStatus.SUCCESS, text)
            )
        }
    }

    /** With a regex set, only the matching parts are kept, one a line. */
    private fun filter(text: String): String {
        val regex = recognizeRegex?.regex ?: return text
        return regex.findAll(text).joinToString("\n") { it.value }
    }
}
