package com.calnotra.android.nastaliq2.viewmodel

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.calnotra.android.nastaaleeq.R
import com.calnotra.android.nastaliq2.db.NoteDataBase
import com.calnotra.android.nastaliq2.db.NoteEntity
import com.calnotra.android.nastaliq2.prefs.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Shared by the main activity's fragments: the notes, the note being added or edited, the list
 * view mode and the text a document scan recognized. Database writes run on Dispatchers.IO.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val noteDao = NoteDataBase.getDatabase(scope).noteDao()

    val viewMode = MutableLiveData<ViewMode>()
    val notes: LiveData<List<NoteEntity>> = noteDao.allNotes
    var currentNote: NoteEntity? = null
    val ocrText = MutableLiveData<String>()

    /** Starts a new note dated now, in the saved font, dark text on light paper. */
    fun newNote() {
        currentNote = NoteEntity().apply {
            date = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date())
            fontIndex = AppPreferences.getInt("key_font_index", 0)
            fontSize = AppPreferences.getInt("key_font_size", 20)
            textColor = Color.BLACK
            paperColor = Color.WHITE
            photoPosition = 3
        }
    }

    /** Stores the new note unless its body is empty. */
    fun finishAdding() {
        currentNote?.let { note ->
            if (note.body.isNotEmpty()) scope.launch { noteDao.insert(note) }
        }
        currentNote = null
    }

    fun finishEditing() {
        currentNote = null
    }

    fun updateNote(note: NoteEntity?) {
        if (note != null) scope.launch { noteDao.update(note) }
    }

    fun selectNote(note: NoteEntity) {
        currentNote = note
    }

    fun deleteNote(note: NoteEntity) {
        scope.launch { noteDao.delete(note) }
    }

    fun copyNote(title: String, body: String) {
        val app = getApplication<Application>()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(title, body))
        Toast.makeText(app, R.string.note_copied, Toast.LENGTH_SHORT).show()
    }

    override fun onCleared() {
        scope.cancel()
    }
}
