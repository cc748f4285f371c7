/*
 * Supplies NoteDataBase's NoteDao as a single NoteDaoImpl per database object, created on first
 * request and reused afterwards. The other two overrides build their results from the "noteTable"
 * name and from the passed config.
 */
package com.calnotra.android.nastaaleeq.dao;

public final class NoteDataBase_Impl extends NoteDataBase {
    private volatile NoteDao daoInstance;

    @Override
    public NoteDao noteDao() {
        if (this.daoInstance != null) {
            return this.daoInstance;
        }
        synchronized (this) {
            // Checked again under the lock so that two threads that both passed the first check
            // still end up sharing one NoteDaoImpl.
            if (this.daoInstance == null) {
                this.daoInstance = new NoteDaoImpl(this);
            }
        }
        return this.daoInstance;
    }

    @Override
    protected b.o.d_2 c() {
        return new b.o.d_2(this, "noteTable");
    }

    @Override
    protected b.p.a.c_2 a(b.o.a_2 config) {
        b.o.h _openHelper = new b.o.h(config, new NoteDataBaseOpenDelegate(this, 1), "3a6b344afc8cb5f7ef581ffc2a5428c6", "311070935f210ddfc5cf89646f08b767");
        b.p.a.c_2.b_2.a_2 _builder = b.p.a.c_2.b_2.a(config.b);
        _builder.a(config.c);
        _builder.a(_openHelper);
        b.p.a.c_2.b_2 helperConfiguration = _builder.a();
        return config.a.a(helperConfiguration);
    }
}
