/*
 * Writes note.db by hand with SQLiteDatabase at a chosen schema version with one row, then opens
 * it through NoteDataBase.getDatabase off the main thread. A version 1 file must come out upgraded
 * with its row intact, and a version 2 file without texture_index must be refused. closeDatabase
 * clears the singleton after each test, so each test opens its own file.
 */
package com.calnotra.android.nastaliq2.db;

import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Executors;

import kotlinx.coroutines.GlobalScope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** note.db files written by hand, opened as the program opens them. */
@RunWith(RobolectricTestRunner.class)
public class NoteDataBaseTest
{
	/**
	 * These columns are shared by both files; the version 1 file adds texture_index at the end.
	 */
	private static final String COLUMNS = "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, note_title TEXT NOT NULL, "
			+ "note_body TEXT NOT NULL, note_date TEXT NOT NULL, text_color INTEGER NOT NULL, bkg_color INTEGER NOT NULL, "
			+ "font_index INTEGER NOT NULL, photo_url TEXT NOT NULL, font_size INTEGER NOT NULL";

	@After
	public void closeDatabase()
	{
		if (NoteDataBase.getInstance() != null) NoteDataBase.getInstance().close();
		NoteDataBase.setInstance(null);
	}

	private static void writeFile(int version, String columns)
	{
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("note.db"), null);
		db.execSQL("CREATE TABLE noteTable (" + columns + ")");
		// The values follow column order: id 7, title T, body B, date D, text color 1, background
		// 2, font 3, an empty photo url and size 20, plus texture 5 when that column exists.
		db.execSQL("INSERT INTO noteTable VALUES (7, 'T', 'B', 'D', 1, 2, 3, '', 20" + (columns.endsWith("texture_index INTEGER NOT NULL") ? ", 5)" : ")"));
		// setVersion writes the file's user_version, which decides how Room treats the file on
		// opening.
		db.setVersion(version);
		db.close();
	}

	/** Opened through the program's own entry, off the main thread as Room requires. */
	private static NoteEntity findNote(long id) throws Exception
	{
		// Each call makes a new single-thread executor, and get wraps any failure there in an
		// ExecutionException.
		return Executors.newSingleThreadExecutor().submit(() -> NoteDataBase.getDatabase(GlobalScope.INSTANCE).noteDao().findById(id)).get();
	}

	@Test
	public void version1FileIsUpgradedKeepingItsRows() throws Exception
	{
		writeFile(1, COLUMNS + ", texture_index INTEGER NOT NULL");
		NoteEntity note = findNote(7);
		// The expected text follows the written row field by field, then the texture of 5 and a
		// photo position of 0, a field the written row had no column for.
		assertEquals("T|B|D|1|2|3|20|5|0", note.getTitle() + "|" + note.getBody() + "|" + note.getDate() + "|" + note.getTextColor() + "|"
				+ note.getPaperColor() + "|" + note.getFontIndex() + "|" + note.getFontSize() + "|" + note.getTexture() + "|" + note.getPhotoPosition());
	}

	@Test
	public void version2FileWithWrongTableIsRefused()
	{
		writeFile(2, COLUMNS);
		// The refusal happens on the worker thread, so it arrives wrapped, and its cause is
		// checked below.
		Exception e = assertThrows(java.util.concurrent.ExecutionException.class, () -> findNote(7));
		// The message is the one onValidateSchema gives: the expected and the found table.
		assertEquals(IllegalStateException.class, e.getCause().getClass());
		assertTrue(e.getCause().getMessage().contains("Found:"));
	}
}
