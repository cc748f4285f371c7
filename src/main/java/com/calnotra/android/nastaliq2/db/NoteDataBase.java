package com.calnotra.android.nastaliq2.db;

import androidx.room.k;
import androidx.room.l;

import com.calnotra.android.nastaliq2.NastaliqApplication;

import e.y.d.g_2;

import kotlinx.coroutines.f0;

/**
 * main application RoomDataBase
 * it will create a singleton instance of note.db database
 */
public abstract class NoteDataBase extends l
{

	public static final Companion Companion = new Companion();
	private static NoteDataBase instance;
	private static final androidx.room.v.a_2 MIGRATION_1_2; //after adding photo_position field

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


	public static final androidx.room.v.a_2 getMIGRATION_1_2()
	{
		return NoteDataBase.MIGRATION_1_2;
	}


	static
	{
		// Version 1 to 2 only adds photo_position. DEFAULT 0 NOT NULL gives existing rows the
		// value 0, so they match the non-null column the version 2 schema declares.
		MIGRATION_1_2 = new androidx.room.v.a_2(1, 2)
		{
			public void a(b.q.a.b_2 db)
			{
				g_2.b(db, "database");
				db.b("ALTER TABLE noteTable ADD COLUMN photo_position INTEGER DEFAULT 0 NOT NULL");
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
		public final NoteDataBase getDatabase(f0 scope)
		{
			g_2.b(scope, "scope");
			Object database;

			
			NoteDataBase existing = NoteDataBase.getInstance();
			if (existing == null)
			{
				synchronized (this)
				{
					l.a_2 builder = k.a(NastaliqApplication.Companion.getInstance(), NoteDataBase.class, "note.db");
					builder.a(NoteDataBase.getMIGRATION_1_2());
					builder.a(new NoteDataBase.Companion.ScopedCallback(scope));
					l built = builder.b();
					g_2.a(built, "Room.databaseBuilder(\n  \u2026                 .build()");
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
		private static final class ScopedCallback extends l.b_2
		{
			public void c(b.q.a.b_2 db)
			{
				g_2.b(db, "db");
				super.c(db);
			}


			public ScopedCallback(f0 scope)
			{
				super();
				g_2.b(scope, "scope");
			}
		}
	}
}
