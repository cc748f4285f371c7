package com.calnotra.android.nastaliq2.db;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Data access object of noteTable.
 */
public interface NoteDao
{
	/** Every note, oldest first (the list shows them reversed). */
	LiveData<List<NoteEntity>> getAllNotes();

	NoteEntity findById(long id);

	long insert(NoteEntity note);

	void update(NoteEntity note);

	void delete(NoteEntity note);
}
