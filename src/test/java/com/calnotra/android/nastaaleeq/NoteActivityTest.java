/*
 * Robolectric tests of NoteActivity: restyling the body with the spinners and seekbar, saving to
 * the Room database, refusing an empty note, using a picked picture as the paper, sharing, and the
 * drawer and keyboard. Each test builds a resumed activity in start. In close it takes the
 * activity off the default EventBus and drops the database singleton, so no state carries into the
 * next test. NoteEditActivityTest also uses the static helpers idle, query, awaitNote and closeDb.
 */
package com.calnotra.android.nastaaleeq;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calnotra.android.nastaaleeq.view.palette.ColorPalette;
import com.calnotra.android.nastaliq2.db.NoteDataBase;
import com.calnotra.android.nastaliq2.db.NoteEntity;
import com.calnotra.android.nastaliq2.dialog.AboutDialogFragment;
import com.google.android.material.navigation.NavigationView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import kotlinx.coroutines.GlobalScope;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoteActivityTest {
    private NoteActivity activity;
    private EditText body;

    @Before public void start() {
        activity = Robolectric.buildActivity(NoteActivity.class).setup().get();
        // Runs the main-looper tasks queued during setup before any view is read.
        idle();
        body = activity.findViewById(R.id.bodyText);
    }

    @After public void close() {
        // The default bus is process-wide, so a subscriber left on it would outlive this test.
        EventBus.getDefault().unregister(activity);
        closeDb();
    }

    static void closeDb() {
        // Clearing the singleton makes the next getDatabase build a fresh database.
        if (NoteDataBase.getInstance() != null) NoteDataBase.getInstance().close();
        NoteDataBase.setInstance(null);
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Room refuses the main thread. */
    static <T> T query(Callable<T> query) throws Exception {
        // Blocks until the query finishes on a new single-thread executor; a failure comes back
        // wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(query).get();
    }

    /** Waits for the NoteEvent subscriber: note `id` once its body is `text`, else what is stored. */
    static NoteEntity awaitNote(long id, String text) throws Exception {
        NoteEntity note = null;
        // Runs at most 100 rounds of 50 ms, about 5 s. When nothing is ever stored for the id, as
        // in emptyBodyWarnsAndStoresNothing, every round runs and null is returned. The result may
        // also be a note whose body never reached the text.
        for (int i = 0; i < 100 && (note == null || !text.equals(note.getBody())); i++) {
            idle();
            Thread.sleep(50);
            note = query(() -> NoteDataBase.getDatabase(GlobalScope.INSTANCE).noteDao().findById(id));
        }
        return note;
    }

    @Test public void drawerAndSeekbarRestyleBodyAndSaveStoresItsColoursUnderDefaultName() throws Exception {
        // Before any change the body sits on a plain colour, palette entry 13.
        assertEquals(ColorPalette.Companion.getColor(13), ((ColorDrawable) body.getBackground()).getColor());
        body.setText("note body");
        activity.getTextColorSpinner().setSelection(3);
        activity.getTextureSpinner().setSelection(2);
        activity.getTextFontSpinner().setSelection(4);
        ((SeekBar) activity.findViewById(R.id.seekbar)).setProgress(30);
        idle();
        assertEquals(ColorPalette.Companion.getColor(3), body.getCurrentTextColor());
        assertTrue(body.getBackground() instanceof GradientDrawable);
        assertEquals(ResourcesCompat.getFont(activity, R.font.nastaaliq5), body.getTypeface());
        assertEquals(30f, body.getTextSize(), 0.1f);
        activity.getBackgroundColorSpinner().setSelection(5);
        // Choosing a background colour after a texture goes back to a ColorDrawable, as the next
        // assertion reads.
        idle();
        assertEquals(ColorPalette.Companion.getColor(5), ((ColorDrawable) body.getBackground()).getColor());

        shadowOf(activity).clickMenuItem(R.id.action_save);
        // The first note of the fresh database is expected under id 1.
        NoteEntity note = awaitNote(1, "note body");
        // No title was typed, so the default document name is stored.
        assertEquals(activity.getString(R.string.doc_name), note.getTitle());
        // Font 4, size 30, and texture -1: the later colour choice cleared the texture.
        assertEquals("4 30 -1", note.getFontIndex() + " " + note.getFontSize() + " " + note.getTexture());
        // the program's screens read colours, not the palette's indices
        assertEquals(ColorPalette.Companion.getColor(3), note.getTextColor());
        assertEquals(ColorPalette.Companion.getColor(5), note.getPaperColor());
        assertTrue(activity.isFinishing());
    }

    @Test public void emptyBodyWarnsAndStoresNothing() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // The warning toast is the only outcome; awaitNote polls its full five seconds and finds
        // no row.
        assertEquals(activity.getString(R.string.warning_content_empty), ShadowToast.getTextOfLatestToast());
        assertNull(awaitNote(1, ""));
    }

    @Test public void pictureBecomesPaperShareSendsImageBackSaves() throws Exception {
        // Storage permissions and mounted storage let the picture action start the picker.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(activity).clickMenuItem(R.id.action_picture);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser, and the intent wrapped in its EXTRA_INTENT is the
        // document picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File file = new File(activity.getFilesDir(), "paper.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a 4 by 4 PNG into the app's files, which is returned below as the picker's
            // result.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        body.setText("with photo");
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Two seconds of main-looper time let the share start its intent, including any delayed
        // tasks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Leaving by the back action stores the note too.
        shadowOf(activity).clickMenuItem(R.id.action_back);
        NoteEntity note = awaitNote(1, "with photo");
        assertEquals(Uri.fromFile(file).toString(), note.getPaperPhotoUrl());
        // With a photo as paper, both the paper colour and the texture are stored as -1.
        assertEquals("-1 -1", note.getPaperColor() + " " + note.getTexture());
        assertTrue(body.getBackground() instanceof BitmapDrawable);
    }

    @Test public void drawerSharesAppAndShowsInfoKeyboardFollowsTouches() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();  // only closes the drawer: no save, no empty-note warning
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Sharing the app sends its store text as plain text through a chooser.
        nav.getMenu().performIdentifierAction(R.id.nav_share_app, 0);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.app_playstore), send.getStringExtra(Intent.EXTRA_TEXT));
        nav.getMenu().performIdentifierAction(R.id.nav_info, 0);
        idle();
        // The info item shows the about dialog under the tag "dialog" once the looper has run.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof AboutDialogFragment);

        InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
        activity.findViewById(R.id.imvKeyboard).performClick();
        // The keyboard icon shows the soft keyboard and focuses the body.
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        assertTrue(body.isFocused());
        shadowOf(activity).setCurrentFocus(body);  // Robolectric keeps the current focus itself
        // A down touch at (5, 5) hides the keyboard and clears the body's focus.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertFalse(body.isFocused());
    }
}
