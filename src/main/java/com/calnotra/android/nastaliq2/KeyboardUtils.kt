/*
 * Hides the soft keyboard and shares a view as an image: shareView snapshots the view on the
 * calling thread, writes the PNG in an IO coroutine, then returns to the main thread to drop the
 * wait view and open the chooser.
 */
package com.calnotra.android.nastaliq2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import com.calnotra.android.nastaaleeq.R
import com.calnotra.android.nastaaleeq.util.ImageLoaders
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Keyboard and sharing helpers for the main program's screens.
 */
object KeyboardUtils {

    /**
     * JvmOverloads gives Java callers a two-argument form that passes flags 0.
     */
    @JvmStatic
    @JvmOverloads
    fun hideKeyboard(activity: Activity, view: View, flags: Int = 0) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, flags)
    }

    /**
     * Shares the view as a PNG image through a chooser. The waitLayout shows over the screen
     * while the image is written to the cache (ImageLoaders.getImageUri).
     */
    @JvmStatic
    fun shareView(activity: Activity, view: View, waitLayout: Int) {
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        val wait = activity.layoutInflater.inflate(waitLayout, content, false)
        val wrap = ViewGroup.LayoutParams.WRAP_CONTENT
        content.addView(wait, FrameLayout.LayoutParams(wrap, wrap, Gravity.CENTER))
        // Drawn before the coroutine starts, on the UI thread; a width or height of 0, as before
        // layout, is raised to 1 because createBitmap rejects 0.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        GlobalScope.launch(Dispatchers.IO) {
            // A failed write yields null: the wait view still comes off and nothing is shared.
            val image = try {
                ImageLoaders.getImageUri(activity, bitmap)
            } catch (e: Exception) {
                null
            }
            withContext(Dispatchers.Main) {
                content.removeView(wait)
                // The chooser starts only if the activity is still alive when the write ends; the
                // read grant lets the receiving app open the FileProvider uri.
                if (image != null && !activity.isFinishing) {
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "image/png"
                    intent.putExtra(Intent.EXTRA_STREAM, image)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_note_with)))
                }
            }
        }
    }
}
