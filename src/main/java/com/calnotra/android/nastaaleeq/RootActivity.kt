/*
 * Provides a base activity: each subclass supplies a layout, and this class wires up a navigation
 * drawer with four attribute spinners, a toolbar whose home button opens the drawer, and, on note
 * screens, keyboard handling. onCreate inflates the layout and calls setupViews, which stores the
 * spinners in fields and registers the activity as their selection listener. Selections are routed
 * by comparing the parent spinner and stored through RequestCodes.Codes, and font changes are also
 * posted on the default EventBus. The activity is registered on that bus only between onStart and
 * onStop, and views looked up by id are kept in a map.
 */
package com.calnotra.android.nastaaleeq

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView

import com.calnotra.android.nastaaleeq.config.RequestCodes
import com.calnotra.android.nastaaleeq.event.FontChangedEvent
import com.calnotra.android.nastaaleeq.permission.PermissionHelper
import com.calnotra.android.nastaaleeq.util.ImageLoaders
import com.calnotra.android.nastaaleeq.view.adapter.FontPalette
import com.calnotra.android.nastaaleeq.view.adapter.FontSpinnerAdapter
import com.calnotra.android.nastaaleeq.view.palette.ColorPalette
import com.calnotra.android.nastaliq2.NastaliqApplication
import com.calnotra.android.nastaliq2.dialog.AboutDialogFragment

import org.greenrobot.eventbus.EventBus

import java.util.HashMap

abstract class RootActivity : AppCompatActivity(), AdapterView.OnItemSelectedListener {
    companion object {
        
        /**
         * Maps positions 0 to 11 to the bundled fonts; any other value, such as -1 or 12, falls
         * back to the same font that position 0 gives.
         */
        fun getFontResId(which: Int): Int {
            when (which) {
                0 -> return R.font.nastaaliq1
                1 -> return R.font.nastaaliq2
                2 -> return R.font.nastaaliq3
                3 -> return R.font.nastaaliq4
                4 -> return R.font.nastaaliq5
                5 -> return R.font.nastaaliq6
                6 -> return R.font.nastaaliq7
                7 -> return R.font.nastaaliq8
                8 -> return R.font.nastaaliq9
                9 -> return R.font.nastaaliq10
                10 -> return R.font.nastaaliq11
                11 -> return R.font.nastaaliq12
            }
            return R.font.nastaaliq1
        }
    }

    /**
     * Inflated by onCreate before setupViews runs, so this layout must contain the drawer, toolbar
     * and nav_view ids that setupViews looks up.
     */
    abstract val layoutResId: Int

    private val isNoteScreen: Boolean
        get() = this is NoteActivity || this is NoteEditActivity

    /**
     * Created lazily by findViewCached; a stored null counts as a miss and is looked up again.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * The spinner fields are assigned in setupViews; the non-null getters below throw if they are
     * called before that.
     */
    private var textColorSpinner: AppCompatSpinner? = null
    private var backgroundColorSpinner: AppCompatSpinner? = null
    private var textFontSpinner: AppCompatSpinner? = null
    private var textureSpinner: AppCompatSpinner? = null

    /**
     * Shows the keyboard for focusView, or hides it using that view's window token; any exception
     * from the input method manager is caught and only logged.
     */
    fun toggleSoftKeyboard(focusView: View, showKeyboard:Boolean) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        try {
            if (showKeyboard) imm.showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT)
            else imm.hideSoftInputFromWindow(focusView.windowToken, 0)
        } catch (e: Exception) {
            Log.d("RootActivity", "hideSoftKeyboard")
        }
    }

    // Touching outside a focused EditText clears its focus and may hide the keyboard
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Only the first touch of a gesture is checked, so moves and releases pass straight
        // through.
        if (event.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                val outRect = Rect()
                // These bounds are in screen coordinates, which is why they are compared with rawX
                // and rawY rather than with view-local x and y.
                v.getGlobalVisibleRect(outRect)
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    v.clearFocus()

                    // Hides the keyboard only for touches above the field's bottom edge; with the
                    // field ending at y 800, a touch at y 900 clears focus but leaves the keyboard
                    // up.
                    if(event.rawY.toInt() < outRect.bottom) {
                        toggleSoftKeyboard(v, false)
                    }
                }
            }
        }
        // The event is always passed on, so the touched view still receives it after focus is
        // cleared.
        return super.dispatchTouchEvent(event)
    }

    val contentView: View
        get() = window.decorView.findViewById(android.R.id.content)

    fun getBackgroundColorSpinner() = backgroundColorSpinner!!

    /**
     * Given an explicit JVM name so it does not clash with getTextFontSpinner, which reads the
     * same field but throws when it is unset.
     */
    @get:JvmName("getTextFontSpinnerField")
    val getTextFontSpinnerField: AppCompatSpinner?
        get() = textFontSpinner

    fun getTextFontSpinner() = textFontSpinner!!

    fun getTextColorSpinner() = textColorSpinner!!

    fun getTextureSpinner() = textureSpinner!!

    /**
     * An open start drawer is closed first; default back handling runs only when the drawer is
     * already closed.
     */
    override fun onBackPressed() {
        val drawer = findViewCached(ViewIds.drawer_layout) as DrawerLayout
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setupViews, because every lookup there searches this layout.
        setContentView(layoutResId)

        setupViews()
    }

    fun setupViews() {
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(NavigationItemListener(this))

        val drawer = findViewCached(ViewIds.drawer_layout) as DrawerLayout
        drawer.addDrawerListener(DrawerListener(this))

        val toolbar = findViewCached(ViewIds.toolbar) as Toolbar?
        setSupportActionBar(toolbar)
        // Non-null only if setSupportActionBar got a toolbar; fails here if the layout has none.
        val actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp)

        // Items are read by position: items 0 to 3 must carry action views holding the text
        // colour, background colour, texture and font spinners, in that order, or the casts below
        // throw.
        val item = navigationView.menu.getItem(0)
        val view = item.actionView

        val item1 = navigationView.menu.getItem(1)
        val view1 = item1.actionView

        val item3 = navigationView.menu.getItem(2)
        val view3 = item3.actionView

        val item4 = navigationView.menu.getItem(3)
        val view4 = item4.actionView

        textColorSpinner = view.findViewById<View>(R.id.textColorSpinner) as AppCompatSpinner
        backgroundColorSpinner = view1.findViewById<View>(R.id.backgroundColorSpinner) as AppCompatSpinner
        textureSpinner = view3.findViewById<View>(R.id.textureSpinner) as AppCompatSpinner
        textFontSpinner = view4.findViewById<View>(R.id.textFontSpinner) as AppCompatSpinner

        textColorSpinner?.adapter = FontSpinnerAdapter(this)
        backgroundColorSpinner?.adapter = FontSpinnerAdapter(this)
        textureSpinner?.adapter = FontPalette(this)
        textureSpinner?.onItemSelectedListener = this
        textColorSpinner?.onItemSelectedListener = this
        backgroundColorSpinner?.onItemSelectedListener = this
        textFontSpinner?.onItemSelectedListener = this
        // Preselects the last palette entry; with 8 colours this selects index 7.
        backgroundColorSpinner?.setSelection(ColorPalette.getColors().size-1)

        // Only note screens get a title, a layout listener on the content view and a keyboard-icon
        // click handler, so only their layouts need the imvKeyboard id.
        val isNew = this is NoteActivity
        val isEdit = this is NoteEditActivity
        if(isNew||isEdit) {
            if(isNew) actionBar.setTitle(getString(R.string.new_note_label))
            else actionBar.setTitle(getString(R.string.edit_note_label))
            contentView.viewTreeObserver.addOnGlobalLayoutListener(GlobalLayoutListener(this))
            (findViewCached(ViewIds.imvKeyboard) as AppCompatImageView).setOnClickListener(KeyboardClickListener(this))
        }
    }

    fun openImagePicker() {
        var intent: Intent
        // From KitKat on, the document picker is used and the persistable-permission flag is
        // added; older versions use GET_CONTENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        } else intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.type = "image/*"
        val chooser = Intent.createChooser(intent, "Select Picture")
        // The chosen image comes back in onActivityResult under the pick-image request code.
        startActivityForResult(chooser, RequestCodes.Codes.pickImageRequest())
    }

    val isExternalStorageMounted get() =
        Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    /**
     * Checks run in order: first that storage is mounted, then the permission. If the permission
     * is missing, the request is made with the same request code the picker uses.
     */
    fun pickImageWithPermission() {
        if (!isExternalStorageMounted) {
            Toast.makeText(this, R.string.warning_storage_unavailable, Toast.LENGTH_SHORT).show()
            return
        }
        val permissionHelper = PermissionHelper()
        if (permissionHelper.hasPermission(this)) openImagePicker()
        else permissionHelper.requestPermission(this, RequestCodes.Codes.pickImageRequest())
    }

    /**
     * Identifies the source by comparing the parent with each stored spinner; the texture spinner
     * matches no branch and reaches only the toast below.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when {
            textColorSpinner == parent -> RequestCodes.Codes.setTextColorIndex(position)
            backgroundColorSpinner == parent -> RequestCodes.Codes.setBackgroundColorIndex(position)
            textFontSpinner == parent -> {
                RequestCodes.Codes.setFontIndex(position)
                // The event carries the selected position, so subscribers can resolve the font
                // through getFontResId.
                EventBus.getDefault().post(FontChangedEvent("name", position))
            }
        }

        // Outside the note screens, every selection made through this listener shows a toast.
        if(!isNoteScreen)
            Toast.makeText(this, R.string.warning_attrib_list_changed, Toast.LENGTH_SHORT).show()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The home indicator set in setupViews shows a menu icon, so tapping it opens the drawer
        // instead of navigating up.
        if (id == android.R.id.home) {
            (findViewCached(ViewIds.drawer_layout) as DrawerLayout).openDrawer(GravityCompat.START)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop. EventBus throws on register unless this class or a
        // subclass declares an @Subscribe method.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Shares the store text through a chooser; any exception is caught and ignored.
     */
    fun shareApp() {
        try {
            val intentShareText = Intent(Intent.ACTION_SEND)
            intentShareText.type = "text/plain"
            intentShareText.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_playstore))
            startActivity(Intent.createChooser(intentShareText, getString(R.string.app_share_with)))
        } catch (ignored: Exception) { }
    }

    fun showInfoDialog() {
        val dialogFragment = AboutDialogFragment()
        val fm = supportFragmentManager
        dialogFragment.show(fm, "dialog")
    }

    /**
     * Runs from the dark to the light primary colour over 1850 ms, with ArgbEvaluator
     * interpolating each channel. The listeners receive the intermediate colours and the start and
     * end events.
     */
    fun animatePrimaryColors() {
        val colorFrom = ContextCompat.getColor(NastaliqApplication.getInstance(), R.color.colorPrimaryDark)
        val colorTo = ContextCompat.getColor(NastaliqApplication.getInstance(), R.color.colorPrimaryLight)
        val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), colorFrom, colorTo)
        colorAnimation.duration = 1850

        colorAnimation.addUpdateListener(ColorUpdateListener(this))
        colorAnimation.addListener(ColorAnimatorListener(this))

        colorAnimation.start()
    }

    fun shareBitmap(bitmap: Bitmap) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/*"
        // ImageLoaders turns the bitmap into a URI, which is attached as the shared stream.
        intent.putExtra(Intent.EXTRA_STREAM, ImageLoaders.getImageUri(this, bitmap))

        try {
            startActivity(Intent.createChooser(intent, resources.getString(R.string.doc_open_with)))
        } catch (ex: ActivityNotFoundException) {
            ex.printStackTrace()
        }
    }

    /**
     * Runs findViewById once per id and reuses the result; for example, the first call for the
     * drawer id searches the hierarchy and later calls read the map. A stored null triggers a new
     * lookup on the next call, so a view added later is still found.
     */
    open fun findViewCached(id: Int): View? {
        if (viewCache == null)
            viewCache = HashMap()

        var cachedView = viewCache!![id]
        if (cachedView == null) {
            cachedView = findViewById(id)
            viewCache!![id] = cachedView
        }
        return cachedView
    }
}
