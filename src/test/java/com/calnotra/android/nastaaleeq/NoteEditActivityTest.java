/*
 * Robolectric tests of NoteEditActivity. The first opens a stored note passed in the intent,
 * restores its style into the controls and saves an edit to the same row. The second checks the
 * rules that decide which paper source a NoteData uses: colour, texture or photo. The helpers and
 * the database teardown come from NoteActivityTest by static import.
 */
package com.calnotra.android.nastaaleeq;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.SeekBar;

import com.calnotra.android.nastaaleeq.dao.NoteData;
import com.calnotra.android.nastaaleeq.view.palette.ColorPalette;
import com.calnotra.android.nastaliq2.db.NoteDataBase;
import com.calnotra.android.nastaliq2.db.NoteEntity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlinx.coroutines.GlobalScope;

import static com.calnotra.android.nastaaleeq.NoteActivityTest.*;
import static com.calnotra.android.nastaaleeq.config.RequestCodes.Codes;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoteEditActivityTest {

    @After public void close() { closeDb(); }

    @Test public void opensNoteRestoresStyleAndStoresEditToIt() throws Exception {
        // By the assertions below, 2 is the text colour, 5 the background colour, 1 the font, 30
        // the size and -1 no texture.
        NoteData data = new NoteData(0, "Title", "old body", "", 2, 5, 1, "", 30, -1);
        long id = query(() -> NoteDataBase.getDatabase(GlobalScope.INSTANCE).noteDao().insert(new NoteEntity(data)));
        // The extra carries the row id from insert, so the save updates that row.
        data.setId(id);
        NoteEditActivity activity = Robolectric.buildActivity(NoteEditActivity.class,
                new Intent().putExtra(Codes.noteExtraKey(), data)).setup().get();
        idle();
        EditText body = activity.findViewById(R.id.bodyText);
        assertEquals("Title old body 30 2 1 5", ((EditText) activity.findViewById(R.id.titleText)).getText() + " " + body.getText() + " "
                + ((SeekBar) activity.findViewById(R.id.seekbar)).getProgress() + " " + activity.getTextColorSpinner().getSelectedItemPosition()
                + " " + activity.getTextFontSpinner().getSelectedItemPosition() + " " + activity.getBackgroundColorSpinner().getSelectedItemPosition());
        assertEquals(ColorPalette.Companion.getColor(5), ((ColorDrawable) body.getBackground()).getColor());

        body.setText("new body");
        activity.getBackgroundColorSpinner().setSelection(7);
        idle();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        NoteEntity note = awaitNote(id, "new body");
        // The title and the absent texture stay; only the body and the paper colour changed.
        assertEquals("new body Title -1", note.getBody() + " " + note.getTitle() + " " + note.getTexture());
        // the program's screens read colours, not the palette's indices
        assertEquals(ColorPalette.Companion.getColor(2), note.getTextColor());
        assertEquals(ColorPalette.Companion.getColor(7), note.getPaperColor());
        // Unregistered here because the activity is local to this test.
        EventBus.getDefault().unregister(activity);
    }

    @Test public void backgroundKindRules() {
        // Built but not set up; kindOf and resetKind are called without a running lifecycle.
        NoteEditActivity edit = Robolectric.buildActivity(NoteEditActivity.class).get();
        NoteData data = new NoteData(1, "t", "b", "", 0, 5, 0, "", 24, 2);
        assertEquals(Codes.backgroundKind(), edit.kindOf(data));   // two sources set: colour
        // Resetting to texture makes kindOf report texture, where colour won before.
        edit.resetKind(Codes.textureKind(), data);
        assertEquals(Codes.textureKind(), edit.kindOf(data));
        data.setPhotoUrl("content://photo");
        edit.resetKind(Codes.photoKind(), data);
        assertEquals(Codes.photoKind(), edit.kindOf(data));

        NoteData drawn = new NoteData(0, "t", "b", "", 0, 5, 0, "content://photo", 24, 2);
        Robolectric.buildActivity(NoteActivity.class).get().prepareUserData(Codes.backgroundKind(), drawn);
        // Preparing as a colour keeps colour 5, sets the texture to -1 and clears the photo URL.
        assertEquals("5 -1 ", drawn.getBackgroundColor() + " " + drawn.getTexture() + " " + drawn.getPhotoUrl());
    }
}
