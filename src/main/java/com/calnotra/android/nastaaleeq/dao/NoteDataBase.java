package com.calnotra.android.nastaaleeq.dao;

import android.content.Context;

import d.j;

/**
 * The Room Database
 */
public abstract class NoteDataBase extends b.o.f {
    /**
     * Single shared accessor object for obtaining the database.
     */
    public static final Companion companion = new Companion(null);
    /**
     * Shared by every caller of getDatabase; read and written only through getInstance and
     * setInstance.
     */
    private static volatile NoteDataBase instance;

    /**
     * Returns NoteDao to outside classes to read/write on NoteDataBase
     */
    public abstract NoteDao noteDao();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Creates DataBase instance if needed.
         * the object has a single instance. app modules and other app classes can use this method
         * for starting working with db.
         */
        public final NoteDataBase getDatabase(Context context) {
            d.d.b.f.b(context, "context");
            // Built lazily on the first call, so later calls return the same object without
            // locking.
            if (NoteDataBase.getInstance() == null) {
                synchronized (d.d.b.h.a(NoteDataBase.class)) {
                    // Checked again under the lock: another caller may have built it meanwhile.
                    if (NoteDataBase.getInstance() != null) {
                        return NoteDataBase.getInstance();
                    }
                    // The application context is used so the database never holds the caller's
                    // activity; data lives in the file "note.db".
                    b.o.f.a_2 builder = b.o.e.a(context.getApplicationContext(), NoteDataBase.class, "note.db");
                    builder.a();
                    NoteDataBase.setInstance((NoteDataBase) builder.b());
                    j unit = j.a;
                }
            }
            return NoteDataBase.getInstance();
        }

        public Companion(d.d.b.d_2 marker) {
            this();
        }
    }

    public static final void setInstance(NoteDataBase noteDataBase) {
        instance = noteDataBase;
    }

    public static final NoteDataBase getInstance() {
        return instance;
    }
}
