/*
 * Tests TextProcessor with a recognizer whose tasks the test completes by hand, checking the
 * status reported for each frame: PROCESSING when a frame comes while a reading is pending,
 * SUCCESS with the text, FAILED for blank text, and, with a regex set, only the matching parts.
 * Every result goes into one shared list, and frame() reports its latest entry after idling the
 * main looper so completion callbacks have run.
 */
package ocr.library.android.core.processing;

import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

import ocr.library.android.core.listener.RecognizeRegex;
import ocr.library.android.core.model.DetectResult;
import ocr.library.android.core.model.DetectStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.text.Regex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextProcessorTest
{
	/**
	 * Replaced on each processImage call, so setResult always completes the most recent reading
	 * the processor started.
	 */
	private TaskCompletionSource<FirebaseVisionText> reading;
	private final List<DetectResult> results = new ArrayList<>();
	private final TextProcessor processor = new TextProcessor(new FirebaseVisionTextRecognizer()
	{
		@Override
		public Task<FirebaseVisionText> processImage(FirebaseVisionImage image)
		{
			reading = new TaskCompletionSource<>();
			return reading.getTask();
		}
	});

	/** One camera frame; the recognizer reads text from it (null: it is still reading the last one). */
	private DetectResult frame(String text)
	{
		processor.process(new FirebaseVisionImage(), result -> {
			results.add(result);
			return Unit.INSTANCE;
		});
		if (text != null) reading.setResult(new FirebaseVisionText(text));
		shadowOf(Looper.getMainLooper()).idle();
		return results.isEmpty() ? null : results.get(results.size() - 1);
	}

	@Test
	public void framesGetProcessingSuccessOrFailed()
	{
		frame(null);
		assertEquals(DetectStatus.PROCESSING, frame(null).getStatus());
		reading.setResult(new FirebaseVisionText("Page one"));
		shadowOf(Looper.getMainLooper()).idle();
		// Index 0 holds the PROCESSING answer to the second frame, so the completed reading's
		// SUCCESS is the second entry.
		assertEquals(DetectStatus.SUCCESS, results.get(1).getStatus());
		assertEquals("Page one", results.get(1).getText());
		// Space and newline only, so the reading counts as no text and gives FAILED.
		assertEquals(DetectStatus.FAILED, frame(" \n").getStatus());
	}

	@Test
	public void regexKeepsOnlyMatchingParts()
	{
		processor.setRegex(() -> new Regex("\\d{4}-\\d{7}"));
		DetectResult result = frame("Call 0300-1234567 or 0321-7654321 today");
		assertEquals(DetectStatus.SUCCESS, result.getStatus());
		// Both numbers match the pattern and are joined by a newline; "Call", "or" and "today" are
		// dropped.
		assertEquals("0300-1234567\n0321-7654321", result.getText());
		assertEquals(DetectStatus.FAILED, frame("Call us today").getStatus());
	}
}
