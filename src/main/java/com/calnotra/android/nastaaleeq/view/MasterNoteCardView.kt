/*
 * Shows one note as a card with title, body, date and a hidden row of action buttons. bind fills
 * the text fields, sets the body font and always hides that row. A click collapses the row when it
 * is showing and otherwise opens the note editor; copying and hiding close it again. save moves an
 * id over before updating the database and posting an update event.
 */
package com.calnotra.android.nastaaleeq.view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import b.d.a.b_2
import com.calnotra.android.nastaaleeq.NoteEditActivity
import com.calnotra.android.nastaaleeq.R
import com.calnotra.android.nastaaleeq.RootActivity
import com.calnotra.android.nastaaleeq.common.RequestCodes
import com.calnotra.android.nastaaleeq.event.NoteEvent
import com.calnotra.android.nastaaleeq.dao.NoteData
import com.calnotra.android.nastaaleeq.dao.NoteDataBase
import com.calnotra.android.nastaaleeq.dao.NoteEntity
import kotlinx.android.synthetic.main.view_master_note_card.view.*
import org.greenrobot.eventbus.EventBus

class MasterNoteCardView : b_2, NoteCardBinder {

  constructor(context: Context) : this(context, null)
  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
  constructor(context: Context, attrs: AttributeSet?, defStyle: Int)
      : super(context, attrs, defStyle)

  override fun onFinishInflate() {
    super.onFinishInflate()
    setup()
  }

  // Nothing to prepare after inflation yet.
  fun setup() {

  }

  override fun onClick(noteEntity: NoteEntity, userData: NoteData) {
    // While the button row is visible, a tap only collapses it, so the editor opens only from the
    // collapsed state.
    if (button_layer.visibility == View.VISIBLE) {
      toggleButtons()
    } else {
      openEditor(userData)
    }

  }

  override fun copyContent(noteEntity: NoteEntity, userData: NoteData) {
    // Null content returns here and empty content returns below, so nothing is copied and the row
    // stays as it was.
    val content = userData.content ?: return
    val title = userData.title
    if (content.isNullOrEmpty()) return
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText(title, content)
    clipboard.setPrimaryClip(clip)
    Toast.makeText(context, "Content copied to clipboard", Toast.LENGTH_SHORT).show()
    toggleButtons()
  }

  override fun save(noteEntity: NoteEntity, userData: NoteData) {
    // The id is taken from userData only when the entity has none; e.g. 0 and 7 gives 7, while 3
    // and 7 keeps 3.
    if (noteEntity.id == 0L && userData.id > 0) {
      noteEntity.id = userData.id
    }
    // If getDatabase or noteDao returns null, the ?. chain skips the update, but the event below
    // is still posted.
    NoteDataBase.getDatabase(context)?.noteDao()?.updateById(noteEntity.id)
    EventBus.getDefault().post(NoteEvent(noteEntity, NoteEvent.Kind.update()))
  }

  override fun onHide(noteEntity: NoteEntity, userData: NoteData) = toggleButtons()

  override fun bind(data: Any) {
    // Any type other than NoteEntity throws ClassCastException here.
    val note = data as NoteEntity
    tvTitle.text = note.title
    tvBody.text = note.body
    tvDate.text = note.date + resources.getString(R.string.emoti_pencil)
    button_layer.visibility = View.GONE
    val font = RootActivity.fontFor(note.fontId)
    val typeface = ResourcesCompat.getFont(context, font)
    tvBody.typeface = typeface
  }

  fun openEditor(note: NoteData) {
    val intent = Intent(context, NoteEditActivity::class.java)
    intent.putExtra(RequestCodes.extraKey(), note)
    context.startActivity(intent)
  }

  fun toggleButtons() {
    // VISIBLE becomes GONE, and any other state, including INVISIBLE, becomes VISIBLE.
    if (button_layer.visibility == View.VISIBLE) {
      button_layer.visibility = View.GONE
    } else {
      button_layer.visibility = View.VISIBLE
    }
  }


}
