/*
 * Room's concrete database for the noteTable schema at version 2. It builds the open helper that
 * creates, validates and opens the table, tracks changes on noteTable, lazily creates the DAO and
 * clears all rows. Room calls createOpenHelper and createInvalidationTracker while building the
 * database. On each open, the delegate stores the connection and starts invalidation tracking
 * before it runs the registered callbacks, such as the ScopedCallback added in
 * NoteDataBase.Companion.getDatabase.
 */
package com.calnotra.android.nastaliq2.db;

import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class NoteDataBase_Impl extends NoteDataBase
{
	
	/**
	 * Created on the first noteDao call and then reused; volatile so the unlocked read in noteDao
	 * sees a DAO that was fully published under the lock.
	 */
	private volatile NoteDao _noteDao;


	protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration config)
	{
		// The delegate is tied to schema version 2, the version MIGRATION_1_2 upgrades to; Room
		// checks the identity hash passed here against the one written into room_master_table.
		RoomOpenHelper _openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2)
		{
			public void createAllTables(SupportSQLiteDatabase db)
			{
				// Fresh installs get photo_position directly, so this column list must stay in
				// step with the ALTER TABLE in MIGRATION_1_2 and with onValidateSchema.
				db.execSQL("CREATE TABLE IF NOT EXISTS `noteTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `note_title` TEXT NOT NULL, `note_body` TEXT NOT NULL, `note_date` TEXT NOT NULL, `text_color` INTEGER NOT NULL, `bkg_color` INTEGER NOT NULL, `font_index` INTEGER NOT NULL, `photo_url` TEXT NOT NULL, `font_size` INTEGER NOT NULL, `texture_index` INTEGER NOT NULL, `photo_position` INTEGER NOT NULL)");
				db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ae0f2e5ffda434f31af9eac888809f86')");
			}


			public void dropAllTables(SupportSQLiteDatabase db)
			{
				db.execSQL("DROP TABLE IF EXISTS `noteTable`");
				// Each registered callback gets onDestructiveMigration after the table is dropped;
				// the loop is skipped when no callback list is set.
				if (NoteDataBase_Impl.this.mCallbacks != null)
				{
					int index = 0;

					for (int size = NoteDataBase_Impl.this.mCallbacks.size(); index < size; ++index)
					{
						RoomDatabase.Callback callback = (RoomDatabase.Callback) NoteDataBase_Impl.this.mCallbacks.get(index);
						callback.onDestructiveMigration(db);
					}
				}
			}


			protected void onCreate(SupportSQLiteDatabase db)
			{
				if (NoteDataBase_Impl.this.mCallbacks != null)
				{
					int index = 0;

					for (int size = NoteDataBase_Impl.this.mCallbacks.size(); index < size; ++index)
					{
						RoomDatabase.Callback callback = (RoomDatabase.Callback) NoteDataBase_Impl.this.mCallbacks.get(index);
						callback.onCreate(db);
					}
				}
			}


			public void onOpen(SupportSQLiteDatabase db)
			{
				// Stores the connection and starts invalidation tracking before the callbacks, so
				// they run against an initialized database.
				NoteDataBase_Impl.this.mDatabase = db;
				NoteDataBase_Impl.this.internalInitInvalidationTracker(db);
				if (NoteDataBase_Impl.this.mCallbacks != null)
				{
					int index = 0;

					for (int size = NoteDataBase_Impl.this.mCallbacks.size(); index < size; ++index)
					{
						RoomDatabase.Callback callback = (RoomDatabase.Callback) NoteDataBase_Impl.this.mCallbacks.get(index);
						callback.onOpen(db);
					}
				}
			}


			public void onPostMigrate(SupportSQLiteDatabase db)
			{
			}


			public void onPreMigrate(SupportSQLiteDatabase db)
			{
				androidx.room.util.DBUtil.dropFtsSyncTriggers(db);
			}


			protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db)
			{
				// Expected shape of noteTable: all 11 columns are NOT NULL, and id is primary key
				// position 1; this must match createAllTables column for column.
				HashMap _columnsNoteTable = new HashMap(11);
				_columnsNoteTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
				_columnsNoteTable.put("note_title", new TableInfo.Column("note_title", "TEXT", true, 0, null, 1));
				_columnsNoteTable.put("note_body", new TableInfo.Column("note_body", "TEXT", true, 0, null, 1));
				_columnsNoteTable.put("note_date", new TableInfo.Column("note_date", "TEXT", true, 0, null, 1));
				_columnsNoteTable.put("text_color", new TableInfo.Column("text_color", "INTEGER", true, 0, null, 1));
				_columnsNoteTable.put("bkg_color", new TableInfo.Column("bkg_color", "INTEGER", true, 0, null, 1));
				_columnsNoteTable.put("font_index", new TableInfo.Column("font_index", "INTEGER", true, 0, null, 1));
				_columnsNoteTable.put("photo_url", new TableInfo.Column("photo_url", "TEXT", true, 0, null, 1));
				_columnsNoteTable.put("font_size", new TableInfo.Column("font_size", "INTEGER", true, 0, null, 1));
				_columnsNoteTable.put("texture_index", new TableInfo.Column("texture_index", "INTEGER", true, 0, null, 1));
				_columnsNoteTable.put("photo_position", new TableInfo.Column("photo_position", "INTEGER", true, 0, null, 1));
				HashSet _foreignKeysNoteTable = new HashSet(0);
				HashSet _indicesNoteTable = new HashSet(0);
				TableInfo _infoNoteTable = new TableInfo("noteTable", _columnsNoteTable, _foreignKeysNoteTable, _indicesNoteTable);
				TableInfo _existingNoteTable = TableInfo.read(db, "noteTable");
				// Any difference, e.g. a version-1 table still lacking photo_position, makes Room
				// reject the open with this message listing both schemas.
				if (!_infoNoteTable.equals(_existingNoteTable))
				{
					return new RoomOpenHelper.ValidationResult(false, "noteTable(com.calnotra.android.nastaliq2.db.NoteEntity).\n Expected:\n" + _infoNoteTable + "\n" + " Found:\n" + _existingNoteTable);
				}
				else
				{
					return new RoomOpenHelper.ValidationResult(true, null);
				}
			}
		}, "ae0f2e5ffda434f31af9eac888809f86", "0d36d1a01be242e6e9139624357962f6");
		androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder builder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(config.context);
		builder.name(config.name);
		builder.callback(_openHelper);
		androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration configuration = builder.build();
		return config.sqliteOpenHelperFactory.create(configuration);
	}


	protected InvalidationTracker createInvalidationTracker()
	{
		HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
		HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
		// Only noteTable is observed, with no shadow tables or views, so change notifications come
		// from writes to that one table.
		return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "noteTable");
	}


	@Override
	public void clearAllTables()
	{
		// Refuses to run on the main thread, because the delete, checkpoint and VACUUM below
		// block.
		super.assertNotMainThread();
		final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
		try
		{
			super.beginTransaction();
			_db.execSQL("DELETE FROM `noteTable`");
			super.setTransactionSuccessful();
		}
		finally
		{
			// The transaction is ended first so the checkpoint and VACUUM run outside it; VACUUM
			// is skipped while an outer transaction is still open, because SQLite cannot vacuum
			// inside one.
			super.endTransaction();
			_db.query("PRAGMA wal_checkpoint(FULL)").close();
			if (!_db.inTransaction())
			{
				_db.execSQL("VACUUM");
			}
		}
	}


	public NoteDao noteDao()
	{
		// Double-checked creation: a fast unlocked read, then a re-check under the lock so two
		// threads never create two DAOs.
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
