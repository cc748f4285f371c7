/*
 * Runs the note queries on noteTable. Three statement adapters, built once in the constructor,
 * hold the insert, update and delete SQL, and each write method runs its statement inside a
 * transaction that commits only when the statement succeeds. getAllNotes returns LiveData that
 * reruns its query whenever noteTable changes, while findById reads once. Rows map to NoteEntity
 * by column name, and insert and update share the same eleven bind positions, so the column list
 * in both SQL strings must follow __bindColumns.
 */
package com.calnotra.android.nastaliq2.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * NoteDao over noteTable, in the form Room generates: every value is bound as a parameter.
 */
public final class NoteDaoImpl implements NoteDao
{
	private final RoomDatabase __db;

	private final EntityInsertionAdapter<NoteEntity> __insertionAdapterOfNoteEntity;

	private final EntityDeletionOrUpdateAdapter<NoteEntity> __deletionAdapterOfNoteEntity;

	private final EntityDeletionOrUpdateAdapter<NoteEntity> __updateAdapterOfNoteEntity;


	public NoteDaoImpl(RoomDatabase __db)
	{
		this.__db = __db;
		this.__insertionAdapterOfNoteEntity = new EntityInsertionAdapter<NoteEntity>(__db)
		{
			@Override
			public String createQuery()
			{
				// nullif turns an id of 0 into NULL so the database assigns the id; OR ABORT makes
				// a conflict, such as an existing id, throw instead of replacing the row.
				return "INSERT OR ABORT INTO `noteTable` (`id`,`note_title`,`note_body`,`note_date`,`text_color`,`bkg_color`,`font_index`,`photo_url`,`font_size`,`texture_index`,`photo_position`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
			}


			@Override
			public void bind(SupportSQLiteStatement stmt, NoteEntity value)
			{
				__bindColumns(stmt, value);
			}
		};
		this.__deletionAdapterOfNoteEntity = new EntityDeletionOrUpdateAdapter<NoteEntity>(__db)
		{
			@Override
			public String createQuery()
			{
				return "DELETE FROM `noteTable` WHERE `id` = ?";
			}


			@Override
			public void bind(SupportSQLiteStatement stmt, NoteEntity value)
			{
				// Deletion matches on id alone; no other field is read.
				stmt.bindLong(1, value.getId());
			}
		};
		this.__updateAdapterOfNoteEntity = new EntityDeletionOrUpdateAdapter<NoteEntity>(__db)
		{
			@Override
			public String createQuery()
			{
				// Every column is rewritten, id included with its own value; if no row has the id,
				// nothing changes.
				return "UPDATE OR ABORT `noteTable` SET `id` = ?,`note_title` = ?,`note_body` = ?,`note_date` = ?,`text_color` = ?,`bkg_color` = ?,`font_index` = ?,`photo_url` = ?,`font_size` = ?,`texture_index` = ?,`photo_position` = ? WHERE `id` = ?";
			}


			@Override
			public void bind(SupportSQLiteStatement stmt, NoteEntity value)
			{
				__bindColumns(stmt, value);
				// Position 12 is the WHERE id, after the eleven SET values.
				stmt.bindLong(12, value.getId());
			}
		};
	}


	/**
	 * Position n matches the n-th column of both SQL lists: for example, 6 is bkg_color from
	 * paperColor and 8 is photo_url from paperPhotoUrl.
	 */
	private static void __bindColumns(SupportSQLiteStatement stmt, NoteEntity value)
	{
		stmt.bindLong(1, value.getId());
		__bindString(stmt, 2, value.getTitle());
		__bindString(stmt, 3, value.getBody());
		__bindString(stmt, 4, value.getDate());
		stmt.bindLong(5, value.getTextColor());
		stmt.bindLong(6, value.getPaperColor());
		stmt.bindLong(7, value.getFontIndex());
		__bindString(stmt, 8, value.getPaperPhotoUrl());
		stmt.bindLong(9, value.getFontSize());
		stmt.bindLong(10, value.getTexture());
		stmt.bindLong(11, value.getPhotoPosition());
	}


	private static void __bindString(SupportSQLiteStatement stmt, int index, String value)
	{
		// A null string becomes SQL NULL rather than going to bindString.
		if (value == null)
		{
			stmt.bindNull(index);
		}
		else
		{
			stmt.bindString(index, value);
		}
	}


	@Override
	public long insert(final NoteEntity note)
	{
		__db.assertNotSuspendingTransaction();
		// These calls block; NoteEventSubscriber calls insert and update on a background thread.
		__db.beginTransaction();
		try
		{
			long _result = __insertionAdapterOfNoteEntity.insertAndReturnId(note);
			// If the insert throws, this line is skipped and endTransaction rolls the row back.
			__db.setTransactionSuccessful();
			return _result;
		}
		finally
		{
			__db.endTransaction();
		}
	}


	@Override
	public void update(final NoteEntity note)
	{
		__db.assertNotSuspendingTransaction();
		__db.beginTransaction();
		try
		{
			__updateAdapterOfNoteEntity.handle(note);
			__db.setTransactionSuccessful();
		}
		finally
		{
			__db.endTransaction();
		}
	}


	@Override
	public void delete(final NoteEntity note)
	{
		__db.assertNotSuspendingTransaction();
		__db.beginTransaction();
		try
		{
			__deletionAdapterOfNoteEntity.handle(note);
			__db.setTransactionSuccessful();
		}
		finally
		{
			__db.endTransaction();
		}
	}


	@Override
	public LiveData<List<NoteEntity>> getAllNotes()
	{
		final String _sql = "SELECT * FROM noteTable ORDER BY id ASC";
		// The statement is acquired once and reused on each rerun, then released when the callable
		// is finalized.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		// Because it watches noteTable, the callable reruns after each write to that table while
		// the LiveData has observers.
		return __db.getInvalidationTracker().createLiveData(new String[]{"noteTable"}, false, new Callable<List<NoteEntity>>()
		{
			@Override
			public List<NoteEntity> call() throws Exception
			{
				final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
				try
				{
					final List<NoteEntity> _result = new ArrayList<NoteEntity>(_cursor.getCount());
					while (_cursor.moveToNext())
					{
						_result.add(__entityFromCursor(_cursor));
					}
					return _result;
				}
				finally
				{
					_cursor.close();
				}
			}


			@Override
			protected void finalize()
			{
				_statement.release();
			}
		});
	}


	@Override
	public NoteEntity findById(final long id)
	{
		final String _sql = "SELECT * FROM noteTable WHERE id = ?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		_statement.bindLong(1, id);
		__db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
		try
		{
			// No matching row gives null.
			return _cursor.moveToFirst() ? __entityFromCursor(_cursor) : null;
		}
		finally
		{
			_cursor.close();
			// Both the cursor and the statement are released even when mapping throws.
			_statement.release();
		}
	}


	/**
	 * A missing column throws; a NULL integer column reads as 0 and a NULL text column as null.
	 * fontStyle has no column and stays 0.
	 */
	private static NoteEntity __entityFromCursor(Cursor _cursor)
	{
		final NoteEntity _item = new NoteEntity();
		_item.setId(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
		_item.setTitle(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "note_title")));
		_item.setBody(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "note_body")));
		_item.setDate(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "note_date")));
		_item.setTextColor(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "text_color")));
		_item.setPaperColor(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "bkg_color")));
		_item.setFontIndex(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "font_index")));
		_item.setPaperPhotoUrl(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "photo_url")));
		_item.setFontSize(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "font_size")));
		_item.setTexture(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "texture_index")));
		_item.setPhotoPosition(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "photo_position")));
		return _item;
	}
}
