package com.calnotra.android.nastaaleeq.event

import com.calnotra.android.nastaliq2.db.NoteDataBase
import kotlinx.coroutines.GlobalScope
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** Stores the notes the note screens post, off the main thread. */
object NoteEventSubscriber {

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onNoteEvent(event: NoteEvent) {
        val dao = NoteDataBase.getDatabase(GlobalScope).noteDao()
        if (event.action == NoteEvent.actionSave) dao.insert(event.entity) else dao.update(event.entity)
    }

    /** Called when the program starts; the bus is process-wide, so it registers only once. */
    @JvmStatic
    fun register() {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }
}
