package com.calnotra.android.nastaliq2.db;

import androidx.room.i;
import androidx.room.l;
import androidx.room.n;
import androidx.room.w.f_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Schema version 2 of NoteDataBase. The first hash given to the open helper is the one written
 * into room_master_table when the table is created. Keep both copies equal whenever the schema
 * changes.
 */
public final class NoteDataBase_Impl extends NoteDataBase
{
	
	private volatile NoteDao _noteDao;


	protected b.q.a.c_2 a(androidx.room.c_2 config)
	{
		n _openHelper = new n(config, new n.a_2(2)
		{
			public void a(b.q.a.b_2 db)
			{
				// A fresh install gets all eleven columns, photo_position included, so it starts
				// at version 2 without running MIGRATION_1_2.
				db.b("CREATE TABLE IF NOT EXISTS `noteTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `note_title` TEXT NOT NULL, `note_body` TEXT NOT NULL, `note_date` TEXT NOT NULL, `text_color` INTEGER NOT NULL, `bkg_color` INTEGER NOT NULL, `font_index` INTEGER NOT NULL, `photo_url` TEXT NOT NULL, `font_size` INTEGER NOT NULL, `texture_index` INTEGER NOT NULL, `photo_position` INTEGER NOT NULL)");
				db.b("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				// This is the same hash that is passed to the helper below.
				db.b("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ae0f2e5ffda434f31af9eac888809f86')");
			}


			public void b(b.q.a.b_2 db)
			{
				// noteTable is the only table, so after dropping it the registered callbacks are
				// notified in list order.
				db.b("DROP TABLE IF EXISTS `noteTable`");
				if (NoteDataBase_Impl.this.h != null)
				{
					int index = 0;

					for (int size = NoteDataBase_Impl.this.h.size(); index < size; ++index)
					{
						l.b_2 callback = (l.b_2) NoteDataBase_Impl.this.h.get(index);
						callback.b(db);
					}
				}
			}


			protected void c(b.q.a.b_2 db)
			{
				if (NoteDataBase_Impl.this.h != null)
				{
					int index = 0;

					for (int size = NoteDataBase_Impl.this.h.size(); index < size; ++index)
					{
						l.b_2 callback = (l.b_2) NoteDataBase_Impl.this.h.get(index);
						callback.a(db);
					}
				}
			}


			public void d(b.q.a.b_2 db)
			{
				// The opened database is stored before the callbacks run, so they see it already
				// attached.
				NoteDataBase_Impl.this.a = db;
				NoteDataBase_Impl.this.a(db);
				if (NoteDataBase_Impl.this.h != null)
				{
					int index = 0;

					for (int size = NoteDataBase_Impl.this.h.size(); index < size; ++index)
					{
						l.b_2 callback = (l.b_2) NoteDataBase_Impl.this.h.get(index);
						callback.c(db);
					}
				}
			}


			public void e(b.q.a.b_2 db)
			{
			}


			public void f(b.q.a.b_2 db)
			{
				androidx.room.w.c_2.a(db);
			}


			protected n.b_2 g(b.q.a.b_2 db)
			{
				// Expected shape of an existing file: 11 non-null columns, with id as primary key
				// position 1, and no foreign keys or indices. Any difference from the file returns
				// an invalid result that describes both the expected and the found table.
				HashMap _columnsNoteTable = new HashMap(11);
				_columnsNoteTable.put("id", new f_2.a_2("id", "INTEGER", true, 1, null, 1));
				_columnsNoteTable.put("note_title", new f_2.a_2("note_title", "TEXT", true, 0, null, 1));
				_columnsNoteTable.put("note_body", new f_2.a_2("note_body", "TEXT", true, 0, null, 1));
				_columnsNoteTable.put("note_date", new f_2.a_2("note_date", "TEXT", true, 0, null, 1));
				_columnsNoteTable.put("text_color", new f_2.a_2("text_color", "INTEGER", true, 0, null, 1));
				_columnsNoteTable.put("bkg_color", new f_2.a_2("bkg_color", "INTEGER", true, 0, null, 1));
				_columnsNoteTable.put("font_index", new f_2.a_2("font_index", "INTEGER", true, 0, null, 1));
				_columnsNoteTable.put("photo_url", new f_2.a_2("photo_url", "TEXT", true, 0, null, 1));
				_columnsNoteTable.put("font_size", new f_2.a_2("font_size", "INTEGER", true, 0, null, 1));
				_columnsNoteTable.put("texture_index", new f_2.a_2("texture_index", "INTEGER", true, 0, null, 1));
				_columnsNoteTable.put("photo_position", new f_2.a_2("photo_position", "INTEGER", true, 0, null, 1));
				HashSet _foreignKeysNoteTable = new HashSet(0);
				HashSet _indicesNoteTable = new HashSet(0);
				f_2 _infoNoteTable = new f_2("noteTable", _columnsNoteTable, _foreignKeysNoteTable, _indicesNoteTable);
				f_2 _existingNoteTable = f_2.a(db, "noteTable");
				if (!_infoNoteTable.equals(_existingNoteTable))
				{
					return new n.b_2(false, "noteTable(com.calnotra.android.nastaliq2.db.NoteEntity).\n Expected:\n" + _infoNoteTable + "\n" + " Found:\n" + _existingNoteTable);
				}
				else
				{
					return new n.b_2(true, null);
				}
			}
		}, "ae0f2e5ffda434f31af9eac888809f86", "0d36d1a01be242e6e9139624357962f6");
		b.q.a.c_2.b_2.a_2 builder = b.q.a.c_2.b_2.a(config.b);
		builder.a(config.c);
		builder.a(_openHelper);
		b.q.a.c_2.b_2 configuration = builder.a();
		return config.a.a(configuration);
	}


	protected i d()
	{
		HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
		HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
		return new i(this, _shadowTablesMap, _viewTables, "noteTable");
	}


	/**
	 * Built once, lazily. The volatile field and the second null check under the lock keep
	 * concurrent callers from creating two DAO instances.
	 */
	public NoteDao noteDao()
	{
		if (this._noteDao != null)
		{
			return this._noteDao;
		}
		else
		{
			synchronized (this)
			{
				if (this._noteDao == null)
				{
					this._noteDao = new NoteDaoImpl(this);
				}

				return this._noteDao;
			}
		}
	}
}
