/*
 * Drives the note editor inside MainActivity through taps, color swatch dialogs, spinners and a
 * photo dialog, then reads the stored note back from the database. tap, pickSwatch and select each
 * act and then idle, which runs the due main-looper tasks and sleeps 100 ms. Database reads run on
 * the shared IO thread, since Room refuses the main thread, and stored polls until the row
 * appears. select and the photo steps both find their dialog fragment through the one tag in
 * dialog().
 */
package com.calnotra.android.nastaliq2.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calnotra.android.nastaaleeq.R;
import com.calnotra.android.nastaliq2.MainActivity;
import com.calnotra.android.nastaliq2.db.NoteDataBase;
import com.calnotra.android.nastaliq2.db.NoteEntity;
import com.calnotra.android.nastaliq2.prefs.AppPreferences;

import kotlinx.coroutines.GlobalScope;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A new note and its styling, driven through MainActivity's bottom navigation and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class AddFragmentTest
{
	/**
	 * One worker thread, shared by both tests in the class.
	 */
	private static final ExecutorService IO = Executors.newSingleThreadExecutor();
	private MainActivity activity;

	@After
	public void closeDb()
	{
		// There is no null check here, so every test must have opened the database; both tests do.
		NoteDataBase.getInstance().close();
		NoteDataBase.setInstance(null);
	}

	@Test
	public void newNoteTakesEachStyleAndIsStoredOnLeaving() throws Exception
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(R.id.fabNewNote);
		EditText body = activity.findViewById(R.id.bodyText);
		body.setText("Hello");
		// The swatch grid follows this array's order, so swatch 5 gives palette[5].
		int[] palette = activity.getResources().getIntArray(R.array.palette_colors);
		tap(R.id.nav_textcolor);
		pickSwatch(5);
		assertEquals(palette[5], body.getCurrentTextColor());
		tap(R.id.nav_backgroundcolor);
		pickSwatch(4);
		assertEquals(palette[4], ((ColorDrawable) activity.findViewById(R.id.editlayout).getBackground()).getColor());

		tap(R.id.nav_font);
		select(R.id.spFontSize, 7);
		// Typeface.BOLD is used as the spinner position, so the style spinner's order must match
		// the Typeface style constants.
		select(R.id.spFontStyle, Typeface.BOLD);
		select(R.id.spFont, 2);
		// The text size in pixels divided by scaledDensity gives sp, which must be 32 after
		// position 7 of the size spinner.
		assertEquals(32f, body.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01f);
		assertEquals("a new font keeps the style", Typeface.BOLD, body.getTypeface().getStyle());
		// This dismisses the font dialog; the same tag is looked up again for the gallery dialog.
		dialog().dismiss();
		tap(R.id.nav_gallery);
		dialog().getView().findViewById(R.id.rbPhotoFit).performClick();
		assertEquals(ImageView.ScaleType.FIT_CENTER, ((ImageView) activity.findViewById(R.id.ivPaperPhoto)).getScaleType());
		dialog().dismiss();

		// Leaving the editor stores the note. The database is fresh, so it gets id 1.
		activity.onBackPressed();
		NoteEntity note = stored(1, null);
		assertEquals("Hello", note.getBody());
		assertEquals(palette[5], note.getTextColor());
		assertEquals(palette[4], note.getPaperColor());
		assertEquals(2, note.getFontIndex());
		assertEquals(32, note.getFontSize());
		// The style is shown on screen but read back as 0 from the row.
		assertEquals("no column keeps the style", 0, note.getFontStyle());
		// Photo position 1 is what the Fit choice stored.
		assertEquals(1, note.getPhotoPosition());
		assertEquals(2, AppPreferences.INSTANCE.getInt("key_font_index", 0));
		assertEquals(32, AppPreferences.INSTANCE.getInt("key_font_size", 0));
	}

	@Test
	public void pickedImageBecomesPaperPhotoOfOpenNote() throws Exception
	{
		NoteEntity saved = new NoteEntity();
		saved.setBody("Photo");
		// White paper first, so the 0 checked later shows that the photo replaced the color.
		saved.setPaperColor(0xFFFFFFFF);
		IO.submit(() -> NoteDataBase.getDatabase(GlobalScope.INSTANCE).noteDao().insert(saved)).get();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		RecyclerView list = activity.findViewById(R.id.rcvMasterList);
		// This waits up to 50 idles for the list to show its row.
		for (int i = 0; i < 50 && list.getChildCount() == 0; i++) idle();
		list.getChildAt(0).performClick();
		idle();
		// Granting first lets the gallery button go straight to the picker.
		shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
		tap(R.id.nav_gallery);
		dialog().getView().findViewById(R.id.btnGallery).performClick();
		IntentForResult picker = null;
		// The for update runs idle after each miss, giving up to 50 polls; a picker never started
		// leaves it null.
		for (int i = 0; i < 50 && picker == null; i++, idle()) picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());

		Uri uri = Uri.parse("content://gallery/1");
		byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);
		// These bytes become what the content resolver returns for the uri given as the pick
		// result.
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
		// Waiting for a path ending in jpg skips any earlier read of the row without the photo.
		NoteEntity note = stored(1, "jpg");
		assertEquals(0, note.getPaperColor());
		File photo = new File(note.getPaperPhotoUrl());
		assertTrue(photo.length() > 0);
		// The photo is stored as a file in the app's external files folder.
		assertEquals(activity.getExternalFilesDir(null), photo.getParentFile());
		ImageView paper = activity.findViewById(R.id.ivPaperPhoto);
		for (int i = 0; i < 50 && paper.getDrawable() == null; i++) idle();
		assertNotNull("the photo shows on the note", paper.getDrawable());
	}

	private void tap(int id)
	{
		activity.findViewById(id).performClick();
		idle();
	}

	private void pickSwatch(int index)
	{
		// The swatch grid is the first child of the latest dialog's content view.
		ViewGroup grid = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		grid.getChildAt(index).performClick();
		idle();
	}

	private DialogFragment dialog()
	{
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("add_photo_dialog_fragment");
	}

	private void select(int spinner, int position)
	{
		((Spinner) dialog().getView().findViewById(spinner)).setSelection(position);
		idle();
	}

	/** The note with this id once the database holds it (with a photo path ending so, if given). */
	private NoteEntity stored(long id, String photoEnd) throws Exception
	{
		// getInstance instead of getDatabase: the database must already be open.
		Callable<NoteEntity> find = () -> NoteDataBase.getInstance().noteDao().findById(id);
		for (int i = 0; i < 50; i++, idle())
		{
			NoteEntity note = IO.submit(find).get();
			if (note != null && (photoEnd == null || note.getPaperPhotoUrl().endsWith(photoEnd))) return note;
		}
		throw new AssertionError("note " + id + " not stored");
	}

	private static void idle()
	{
		// idle runs only the tasks already due; delayed ones wait for a later call or a longer
		// idleFor.
		shadowOf(Looper.getMainLooper()).idle();
		try { Thread.sleep(100); } catch (InterruptedException e) { throw new RuntimeException(e); }
	}
}
