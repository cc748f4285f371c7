package com.calnotra.android.nastaliq2.db;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.calnotra.android.nastaliq2.NastaliqApplication;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

/**
 * main application RoomDataBase
 * it will create a singleton instance of note.db database
 */
public abstract class NoteDataBase extends RoomDatabase
{

	public static final Companion Companion = new Companion();
	private static volatile NoteDataBase instance;
	private static final androidx.room.migration.Migration MIGRATION_1_2; //after adding photo_position field

	/**
	 * returns the data access object, this is part of the data layer using Android Architecture Components
	 *
	 * @return data access object (DAO)
	 */
	public abstract NoteDao noteDao();


	public static final NoteDataBase getInstance()
	{
		return NoteDataBase.instance;
	}


	public static final void setInstance(NoteDataBase database)
	{
		NoteDataBase.instance = database;
	}


	/** Companion.getDatabase for Kotlin callers, which read NoteDataBase.Companion as the nested class. */
	public static NoteDataBase getDatabase(CoroutineScope scope)
	{
		return Companion.getDatabase(scope);
	}


	public static final androidx.room.migration.Migration getMIGRATION_1_2()
	{
		return NoteDataBase.MIGRATION_1_2;
	}


	static
	{
		// Version 1 to 2 only adds photo_position. DEFAULT 0 NOT NULL gives existing rows the
		// value 0, so they match the non-null column the version 2 schema declares.
		MIGRATION_1_2 = new androidx.room.migration.Migration(1, 2)
		{
			public void migrate(androidx.sqlite.db.SupportSQLiteDatabase db)
			{
				db.execSQL("ALTER TABLE noteTable ADD COLUMN photo_position INTEGER DEFAULT 0 NOT NULL");
			}
		};
	}


	public static final class Companion
	{
		private Companion()
		{
		}


		/**
		 * Returns the shared database and builds it on the first call with MIGRATION_1_2 and a
		 * callback. The application instance must already exist, because the builder is given it
		 * as context.
		 */
		public final NoteDataBase getDatabase(CoroutineScope scope)
		{
			Object database;

			
			NoteDataBase existing = NoteDataBase.getInstance();
			if (existing == null)
			{
				synchronized (this)
				{
					// Checked again under the lock: another caller may have built it meanwhile.
					if (NoteDataBase.getInstance() != null)
					{
						return NoteDataBase.getInstance();
					}
					RoomDatabase.Builder builder = Room.databaseBuilder(NastaliqApplication.Companion.getInstance(), NoteDataBase.class, "note.db");
					builder.addMigrations(NoteDataBase.getMIGRATION_1_2());
					builder.addCallback(new NoteDataBase.Companion.ScopedCallback(scope));
					RoomDatabase built = builder.build();
					database = built;
					NoteDataBase.setInstance((NoteDataBase) built);
				}
			}
			else
			{
				database = existing;
			}

			return (NoteDataBase) database;
		}


		/**
		 * Callback registered when the database is built. Its hook only null-checks the db and
		 * defers to the superclass.
		 */
		private static final class ScopedCallback extends RoomDatabase.Callback
		{
			public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase db)
			{
				Intrinsics.checkParameterIsNotNull(db, "db");
				super.onOpen(db);
			}


			public ScopedCallback(CoroutineScope scope)
			{
				super();
			}
		}
	}
}
