/*
 * Edits one note passed in the launching intent: its title, body, text size, text color and font
 * are loaded into the views, and then one background source (color, texture or photo) is restored
 * on the body. Spinner and seek bar callbacks restyle the body as they fire and write the chosen
 * indexes back into the held NoteData, while resetKind keeps at most one background source set.
 * Saving reloads the stored entity on the IO dispatcher, copies the view values and background
 * into it, posts an update NoteEvent and finishes the screen. Permission and picker results resume
 * the share, pick and photo-load paths.
 */
package com.calnotra.android.nastaaleeq

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.KITKAT
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.SeekBar
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GravityCompat

import com.calnotra.android.nastaaleeq.config.RequestCodes
import com.calnotra.android.nastaaleeq.config.RequestCodes.Codes
import com.calnotra.android.nastaaleeq.dao.NoteData
import com.calnotra.android.nastaliq2.db.NoteDataBase
import com.calnotra.android.nastaaleeq.event.FontChangedEvent
import com.calnotra.android.nastaaleeq.event.NoteEvent
import com.calnotra.android.nastaaleeq.util.ImageLoaders
import com.calnotra.android.nastaaleeq.permission.PermissionHelper
import com.calnotra.android.nastaaleeq.view.palette.ColorPalette
import com.calnotra.android.nastaaleeq.view.palette.FontPalette

import kotlinx.android.synthetic.main.activity_note_edit.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NoteEditActivity : RootActivity(), SeekBar.OnSeekBarChangeListener {
    private var textureSpinnerCalls = 0
    private var backgroundSpinnerCalls = 0
    /**
     * Set only by bindNoteData and changed in place by the spinner handlers and resetKind;
     * saveNote reads those changes, and the many !! uses mean any call before a note is bound
     * throws.
     */
    private var noteData: NoteData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        seekbar.setOnSeekBarChangeListener(this)
        // Resetting here means a recreated activity again ignores one selection callback per
        // spinner.
        textureSpinnerCalls = 0
        backgroundSpinnerCalls = 0
        bindNoteData(intent)
    }

    override val layoutResId: Int get() = R.layout.activity_note_edit

    /**
     * Title and body use safe calls, but the progress line uses !!, so an intent without the note
     * extra throws there.
     */
    fun bindNoteData(intent: Intent) {
        noteData = intent.getParcelableExtra(RequestCodes.Codes.noteExtraKey())

        titleText.setText(noteData?.title)
        bodyText.setText(noteData?.body)
        seekbar.progress = noteData!!.progress
        getTextColorSpinner().setSelection(noteData!!.textColor)
        getTextFontSpinner().setSelection(noteData!!.font)

        // Launching on the main dispatcher from the main thread queues applyNoteStyle to run after
        // this method returns, not inline.
        GlobalScope.launch(Dispatchers.Main) {
            applyNoteStyle()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.edit_menu, menu)
        return true
    }

    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        super.onItemSelected(adapterView, view, position, id)
        // The cast assumes every selection callback comes from an AppCompatSpinner; a null adapter
        // view would throw here.
        handleSpinnerSelection(adapterView as AppCompatSpinner, position)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_share -> {
                if (isExternalStorageMounted) {
                    val permissionHelper = PermissionHelper()
                    if (permissionHelper.hasPermission(this)) {
                        animatePrimaryColors()
                    } else {
                        // The grant or denial comes back in onRequestPermissionsResult under this
                        // same code, which then runs the share step.
                        permissionHelper.requestPermission(this, RequestCodes.Codes.storagePermissionRequest())
                    }
                } else {
                    Toast.makeText(this, R.string.warning_storage_unavailable, Toast.LENGTH_SHORT).show()
                }
                true
            }
            R.id.action_save -> {
                saveNote()
                true
            }
            R.id.action_back -> {
                // onBackPressed saves, which finishes the screen, before the superclass result is
                // returned.
                onBackPressed()
                return super.onOptionsItemSelected(item)
            }
            R.id.action_picture -> {
                pickImageWithPermission()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    @Suppress("UNUSED")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FontChangedEvent) {
        // Only the body's typeface changes here; the font that gets saved comes from the font
        // spinner position, not from this event.
        val updatedFont: Typeface? = ResourcesCompat.getFont(this, RootActivity.getFontResId(event.fontIndex))
        bodyText.typeface = updatedFont
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // The progress value is used directly as a size in sp, so progress 18 gives 18sp text;
        // saveNote stores the same number as fontSize.
        bodyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress.toFloat())
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == RequestCodes.Codes.storagePermissionRequest()) {
            // An empty result array, as from an interrupted request, is handled the same as a
            // denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                animatePrimaryColors()
            } else {
                Toast.makeText(this, R.string.warning_permission_denied, Toast.LENGTH_SHORT).show()
            }
        } else if (requestCode == RequestCodes.Codes.pickImageRequest()) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImageWithPermission()
            } else {
                Toast.makeText(this, R.string.warning_permission_denied, Toast.LENGTH_SHORT).show()
            }
        } else if (requestCode == RequestCodes.Codes.photoPermissionRequest()) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // This request code comes from applyNoteStyle when a photo background was stored
                // without permission; a grant loads that stored URI.
                ImageLoaders.loader.loadImage(bodyText, Uri.parse(noteData!!.photoUrl), true)
            } else {
                Toast.makeText(this, R.string.access_permission_denied, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onBackPressed() {
        // Back with the drawer open only closes it; saveNote would also finish the screen.
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            return super.onBackPressed()
        }
        // saveNote always calls finish in its finally block, so the screen closes even if saving
        // fails.
        saveNote()
        super.onBackPressed()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RequestCodes.Codes.pickImageRequest() && resultCode == Activity.RESULT_OK) {
            // A RESULT_OK reply without an intent would throw here.
            val imageUri = data!!.data
            if (SDK_INT >= KITKAT) {
                // Only the read flag is kept from the reply, and persisting it lets the picked URI
                // stay readable after the app restarts.
                val takeFlags = data.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION
                contentResolver.takePersistableUriPermission(imageUri, takeFlags)
            }
            if (imageUri != null) {
                ImageLoaders.loader.loadImage(bodyText, imageUri, true)
                // The color and texture are cleared before the URI is stored; for a relative URI
                // photoUrl stays as it was, so with an empty photoUrl and both other sources at
                // -1, kindOf later falls back to backgroundKind.
                resetKind(kind = RequestCodes.Codes.photoKind(), userData = noteData!!)
                if (imageUri.isAbsolute) {
                    noteData?.photoUrl = imageUri.toString()
                }
            }
        }
    }

    fun saveNote() {
        try {
            // runBlocking holds the main thread until the lookup finishes. If no entity is found,
            // the safe calls skip each field, then entity!! throws, and the catch shows a toast.
            val entity = runBlocking(Dispatchers.IO) { NoteDataBase.getDatabase(GlobalScope).noteDao().findById(noteData!!.id) }
            entity?.title = titleText.text.toString()
            entity?.body = bodyText.text.toString()
            entity?.fontSize = seekbar.progress
            entity?.fontIndex = getTextFontSpinner().selectedItemPosition
            entity?.textColor = ColorPalette.getColor(getTextColorSpinner().selectedItemPosition)

            val userData = noteData!!

            // This normalizes conflicting sources: texture 2 with color 5 gives backgroundKind, so
            // texture is set to -1 and photoUrl to "", and only color 5 is saved.
            val kind = kindOf(userData)
            resetKind(kind, userData)

            entity?.paperPhotoUrl = userData.photoUrl
            // A negative index is saved as -1 for no paper color; otherwise the palette index is
            // turned into the actual color value.
            entity?.paperColor = if (userData.backgroundColor < 0) -1 else ColorPalette.getColor(userData.backgroundColor)
            entity?.texture = userData.texture

            EventBus.getDefault().post(NoteEvent(entity!!, NoteEvent.actionUpdate))
        } catch (exception: Exception) {
            Toast.makeText(this, "An unknown error produced!", Toast.LENGTH_SHORT).show()
        } finally {
            // Runs on success and on failure, closing the screen with the slide animation.
            finish()
            overridePendingTransition(0, R.anim.slide_left_to_right)
        }
    }

    fun handleSpinnerSelection(spinner: AppCompatSpinner, position: Int) {
        when (spinner) {
            getTextColorSpinner() -> {
                // The color is applied right away, but it is stored as a palette index; saveNote
                // converts it back through ColorPalette.
                bodyText.setTextColor(ColorPalette.getColor(position))
                noteData!!.textColor = position
            }
            // the first selection callback of this spinner is skipped
            getBackgroundColorSpinner() -> if (backgroundSpinnerCalls > 0) {
                // Clearing the drawable first lets a plain color replace a photo or texture that
                // was set before.
                bodyText.background = null
                bodyText.setBackgroundColor(ColorPalette.getColor(position))
                noteData!!.backgroundColor = position
                resetKind(Codes.backgroundKind(), noteData!!)
            } else {
                backgroundSpinnerCalls++
            }
            getTextFontSpinner() -> {
                // Only the index is recorded here; the typeface itself changes through
                // FontChangedEvent.
                noteData!!.font = position
            }
            // the first selection callback of this spinner is skipped
            getTextureSpinner() -> if (textureSpinnerCalls > 0) {
                // Clearing the background first stops an earlier color or photo from showing under
                // the loaded texture.
                bodyText.background = null
                ImageLoaders.loader.loadTexture(bodyText, FontPalette.textureFor(position))
                noteData!!.texture = position
                // Choosing a texture clears the stored color and photo, so kindOf later returns
                // textureKind.
                resetKind(Codes.textureKind(), noteData!!)
            } else {
                textureSpinnerCalls++
            }
        }
    }

    fun applyNoteStyle() {
        val userData = noteData!!

        if (kindOf(userData) == Codes.backgroundKind()) {
            // The spinner is moved to match the stored index so that it shows the restored color.
            getBackgroundColorSpinner().setSelection(userData.backgroundColor)
            bodyText.background = null
            bodyText.setBackgroundColor(ColorPalette.getColor(userData.backgroundColor))
        } else if (kindOf(userData) == Codes.photoKind()) {
            val permissionHelper = PermissionHelper()
            // Without permission the photo is not loaded now; the photoPermissionRequest branch of
            // onRequestPermissionsResult loads it after a grant.
            if (permissionHelper.hasPermission(this)) {
                ImageLoaders.loader.loadImage(bodyText, Uri.parse(userData.photoUrl), true)
            } else {
                permissionHelper.requestPermission(this, RequestCodes.Codes.photoPermissionRequest())
            }
        } else if (kindOf(userData) == Codes.textureKind()) {
            getTextureSpinner().setSelection(userData.texture)
            bodyText.background = null
            ImageLoaders.loader.loadTexture(bodyText, FontPalette.textureFor(userData.texture))
        }
    }

    // which single background source is set: texture, color or photo; a color otherwise
    fun kindOf(userData: NoteData) = when {
        // Example: texture 3, color -1 and an empty photoUrl give textureKind, while texture -1,
        // color -1 and an empty photoUrl reach the else branch.
        userData.texture > -1 && userData.backgroundColor <= -1 && userData.photoUrl.isEmpty() -> Codes.textureKind()
        userData.texture <= -1 && userData.backgroundColor > -1 && userData.photoUrl.isEmpty() -> Codes.backgroundKind()
        userData.texture <= -1 && userData.backgroundColor <= -1 && userData.photoUrl.isNotEmpty() -> Codes.photoKind()
        else -> Codes.backgroundKind()
    }

    /**
     * Clears the two sources that do not match kind; any other kind value leaves userData
     * unchanged.
     */
    fun resetKind(kind: Int, userData: NoteData) {
        if (kind == Codes.textureKind()) {
            userData.backgroundColor = -1; userData.photoUrl = ""
        } else if (kind == Codes.backgroundKind()) {
            userData.texture = -1; userData.photoUrl = ""
        } else if (kind == Codes.photoKind()) {
            userData.backgroundColor = -1; userData.texture = -1
        }
    }
}
