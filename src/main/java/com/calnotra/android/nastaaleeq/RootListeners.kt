package com.calnotra.android.nastaaleeq

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView

// The listeners RootActivity attaches to its drawer, layout, keyboard button and share animation.

/** Drawer items: share the app, or show the info dialog. */
class NavigationItemListener(private val activity: RootActivity) : NavigationView.OnNavigationItemSelectedListener {
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_share_app -> activity.shareApp()
            R.id.nav_info -> activity.showInfoDialog()
            else -> return false
        }
        (activity.findViewCached(ViewIds.drawer_layout) as DrawerLayout).closeDrawer(GravityCompat.START)
        return true
    }
}

/** An opened drawer hides the keyboard. */
class DrawerListener(private val activity: RootActivity) : DrawerLayout.SimpleDrawerListener() {
    override fun onDrawerOpened(drawerView: View) {
        activity.currentFocus?.let { activity.toggleSoftKeyboard(it, false) }
    }
}

/** Shows the keyboard button only while the keyboard is hidden. */
class GlobalLayoutListener(private val activity: RootActivity) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val root = activity.contentView.rootView
        val visible = Rect()
        root.getWindowVisibleDisplayFrame(visible)
        // A keyboard covers more than a quarter of the window.
        val keyboardShown = root.height - visible.bottom > root.height / 4
        activity.findViewCached(ViewIds.imvKeyboard)?.visibility = if (keyboardShown) View.GONE else View.VISIBLE
    }
}

/** The keyboard button focuses the note body and shows the keyboard. */
class KeyboardClickListener(private val activity: RootActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val body = activity.findViewCached(ViewIds.bodyText) ?: return
        body.requestFocus()
        activity.toggleSoftKeyboard(body, true)
    }
}

/** Paints the toolbar in the animated colour. */
class ColorUpdateListener(private val activity: RootActivity) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        activity.findViewCached(ViewIds.toolbar)?.setBackgroundColor(animation.animatedValue as Int)
    }
}

/** At the end of the animation the note body is shared as an image. */
class ColorAnimatorListener(private val activity: RootActivity) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        val note = activity.findViewCached(ViewIds.bodyText) ?: return
        val bitmap = Bitmap.createBitmap(note.width.coerceAtLeast(1), note.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        note.draw(Canvas(bitmap))
        activity.shareBitmap(bitmap)
    }
}
