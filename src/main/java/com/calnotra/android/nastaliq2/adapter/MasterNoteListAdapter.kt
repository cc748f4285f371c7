/*
 * Keeps its own copy of the notes, binds each one to a card and reports taps through onAction.
 * Removal is one step deep: removeItem keeps the last removed note and its position, updateList
 * keeps that note hidden, and undoRemove puts it back.
 */
package com.calnotra.android.nastaliq2.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calnotra.android.nastaaleeq.R
import com.calnotra.android.nastaliq2.db.NoteEntity
import com.calnotra.android.nastaliq2.views.CustomCardView

/**
 * Cards of the notes list. Each action is reported with the note, the row view and its position.
 */
class MasterNoteListAdapter(
    list: List<NoteEntity>,
    private val onAction: (NoteEntity, ItemActionType, View?, Int) -> Unit
) : RecyclerView.Adapter<MasterNoteListAdapter.NoteHolder>() {

    private val items = list.toMutableList()
    /**
     * Only the last removal is held; a second removeItem replaces the first, which can then no
     * longer be undone.
     */
    private var removedItem: NoteEntity? = null
    private var removedPosition = -1

    class NoteHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val body: TextView = view.findViewById(R.id.body)
        val date: TextView = view.findViewById(R.id.date)
        val more: View = view.findViewById(R.id.icon_more)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteHolder {
        val holder = NoteHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_note, parent, false))
        // The listeners read the position at tap time through report, not at bind time, because
        // rows shift after removals.
        holder.itemView.setOnClickListener { report(holder, ItemActionType.CLICK) }
        holder.more.setOnClickListener { report(holder, ItemActionType.MORE) }
        return holder
    }

    private fun report(holder: NoteHolder, type: ItemActionType) {
        val position = holder.adapterPosition
        // NO_POSITION comes while the row is leaving or its change is not laid out yet; such taps
        // are dropped.
        if (position != RecyclerView.NO_POSITION) onAction(items[position], type, holder.itemView, position)
    }

    override fun onBindViewHolder(holder: NoteHolder, position: Int) {
        val note = items[position]
        // A note without paper colour (a photo note) or text colour shows dark text on white.
        val textColor = if (note.textColor == 0) Color.BLACK else note.textColor
        (holder.itemView as CustomCardView).setCardBackgroundColor(if (note.paperColor == 0) Color.WHITE else note.paperColor)
        holder.title.text = note.title
        // A null or empty title takes no space on the card.
        holder.title.visibility = if (note.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.title.setTextColor(textColor)
        holder.body.text = note.content
        holder.body.setTextColor(textColor)
        holder.date.text = note.date
        holder.date.setTextColor(textColor)
    }

    override fun getItemCount() = items.size

    /** A note taken out and not yet deleted from the database stays out until undoRemove. */
    fun updateList(list: List<NoteEntity>) {
        items.clear()
        // Filtering by id keeps the held note out even when a fresh list still contains it.
        items.addAll(list.filter { it.id != removedItem?.id })
        notifyDataSetChanged()
    }

    /** Takes the note out (undoRemove puts it back) and reports DELETE. */
    fun removeItem(position: Int) {
        val note = items.removeAt(position)
        removedItem = note
        removedPosition = position
        notifyItemRemoved(position)
        // The DELETE report carries no view, only the position the note had.
        onAction(note, ItemActionType.DELETE, null, position)
    }

    fun undoRemove() {
        val note = removedItem ?: return
        // Clamped because the list may have shrunk: a note removed at 5, with 3 notes left, goes
        // back at 3, the end.
        val position = removedPosition.coerceAtMost(items.size)
        items.add(position, note)
        // Cleared so that a second undo does nothing and updateList shows the note again.
        removedItem = null
        notifyItemInserted(position)
    }
}
