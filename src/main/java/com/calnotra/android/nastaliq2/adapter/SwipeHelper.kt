package com.calnotra.android.nastaliq2.adapter

import android.content.Context
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/** Swiping a card in swipeDirs removes it from the adapter; cards are not moved by drag. */
object SwipeHelper {

    fun create(adapter: MasterNoteListAdapter, context: Context, dragDirs: Int, swipeDirs: Int): ItemTouchHelper =
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                adapter.removeItem(viewHolder.adapterPosition)
            }
        })
}
