package com.calnotra.android.nastaaleeq.event

import com.calnotra.android.nastaliq2.db.NoteEntity

/** A note to store: actionSave inserts it, actionUpdate updates the row of its id. */
class NoteEvent(val entity: NoteEntity, val action: Int) {
    companion object {
        val actionSave = 0
        val actionUpdate = 1
    }
}
