/*
 * Exercises the row actions of the notes list with two stored notes. start clears FileProvider's
 * path cache, inserts "older" and then "newer" off the main thread, builds MainActivity and waits
 * for both rows. menu taps a row's more icon and clicks a popup item by position. off runs Room
 * work on a new thread and returns its result. waitFor polls a check up to 100 times, each time
 * advancing the looper 100 ms and sleeping 50 ms, then asserts the check.
 */
package com.calnotra.android.nastaliq2.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.arch.core.internal.SafeIterableMap;
import androidx.recyclerview.widget.RecyclerView;

import com.calnotra.android.nastaaleeq.R;
import com.calnotra.android.nastaliq2.MainActivity;
import com.calnotra.android.nastaliq2.db.NoteDataBase;
import com.calnotra.android.nastaliq2.db.NoteEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import kotlinx.coroutines.GlobalScope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening, deleting, copying and sharing on the notes list of MainActivity; menu items: 0 share, 1 copy, 2 edit, 3 delete. */
@RunWith(RobolectricTestRunner.class)
public class MasterFragmentTest
{
	private MainActivity activity;
	private RecyclerView list;

	private interface Check { boolean ok() throws Exception; }

	@Before
	public void start() throws Exception
	{
		// FileProvider keeps the paths of the first test's app folders; each test has new ones.
		java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		paths.setAccessible(true);
		((java.util.Map<?, ?>) paths.get(null)).clear();
		for (String body : new String[]{"older", "newer"})
		{
			NoteEntity note = new NoteEntity();
			note.setTitle("t-" + body);
			note.setBody(body);
			// The insertion order gives "older" id 1 and "newer" id 2, as the later stored(2)
			// calls take for granted.
			off(() -> NoteDataBase.getDatabase(GlobalScope.INSTANCE).noteDao().insert(note));
		}
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = activity.findViewById(R.id.rcvMasterList);
		waitFor(() -> list.getChildCount() == 2);
	}

	@After
	public void closeDatabase()
	{
		NoteDataBase.getInstance().close();
		NoteDataBase.setInstance(null);
	}

	private static <T> T off(Callable<T> work) throws Exception
	{
		return Executors.newSingleThreadExecutor().submit(work).get();
	}

	private static NoteEntity stored(long id) throws Exception
	{
		return off(() -> NoteDataBase.getInstance().noteDao().findById(id));
	}

	private static void waitFor(Check check) throws Exception
	{
		for (int i = 0; i < 100 && !check.ok(); i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		// One last check after the loop, so a timeout ends in an assertion failure instead of a
		// silent pass.
		assertTrue(check.ok());
	}

	private String body(int row)
	{
		return ((TextView) list.getChildAt(row).findViewById(R.id.body)).getText().toString();
	}

	/** Taps the row's "more" icon, then the item of the popup menu it shows. */
	private void menu(int row, int item)
	{
		list.getChildAt(row).findViewById(R.id.icon_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The item serves as both position and id; the class comment lists what each index does.
		items.performItemClick(null, item, item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tappedNoteOpensNewestFirstAndEditsAreStored() throws Exception
	{
		// Row 0 holds "newer" because the list shows newest first.
		assertEquals("newer", body(0));
		list.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		EditText bodyText = activity.findViewById(R.id.bodyText);
		assertEquals("newer", bodyText.getText().toString());
		bodyText.setText("edited");
		// The edit is saved while the editor is still open; the wait ends once note 2's body
		// changes.
		waitFor(() -> "edited".equals(stored(2).getBody()));
		// Back on the list, whose view is made anew: only that view observes the notes.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// mObservers is read by reflection on the notes LiveData.
		assertEquals(1, ((SafeIterableMap<?, ?>) ReflectionHelpers.getField(activity.viewModel.getNotes(), "mObservers")).size());
	}

	@Test
	public void deletedNoteIsKeptByUndoElseDeleted() throws Exception
	{
		// Item 3 deletes the newest row, which leaves the adapter at once while the undo snackbar
		// shows.
		menu(0, 3);
		assertEquals(1, list.getAdapter().getItemCount());
		activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
		waitFor(() -> list.getChildCount() == 2);
		// 5 s of looper time lets the undone delete run out, and note 2 must still be stored
		// afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNotNull(stored(2));
		menu(0, 3);
		// Without undo, note 2 leaves the database.
		waitFor(() -> stored(2) == null);
		assertEquals("older", body(0));
	}

	@Test
	public void noteTakenOutStaysOutWhenAnEarlierDeleteRefreshesTheList() throws Exception
	{
		menu(0, 3);
		// With the first row gone, the second delete hits "older" at row 0.
		menu(0, 3);
		waitFor(() -> stored(2) == null);
		assertEquals(0, list.getAdapter().getItemCount());
		// Undo on the showing snackbar brings back exactly one row, and the other deleted note
		// stays out.
		activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
		assertEquals(1, list.getAdapter().getItemCount());
	}

	@Test
	public void copyPutsTitleAndBodyOnClipboard() throws Exception
	{
		menu(1, 1);
		ClipData clip = activity.getSystemService(ClipboardManager.class).getPrimaryClip();
		// The clip label carries the title and the item carries the body, here of row 1, the older
		// note.
		assertEquals("t-older older", clip.getDescription().getLabel() + " " + clip.getItemAt(0).getText());
	}

	@Test
	public void shareStartsChooserWithImage() throws Exception
	{
		menu(0, 0);
		// The chooser starts only after the shared image is made, so the test waits for it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// A first byte that isn't -1 shows that the shared Uri opens and holds data.
		assertTrue(activity.getContentResolver().openInputStream(image).read() >= 0);
	}
}
