/*
 * Hosts the navigation graph and turns bottom-bar taps, spinner picks, color choices and picked
 * photos into changes on viewModel.currentNote, then notifies every ContentFragment child of the
 * nav host. A destination listener records the current destination and swaps the bottom menu, ad
 * banner and scan animation. Each invalidateOptionsMenu then rebuilds the overflow menu, showing
 * items by that destination and by the note count. Photos pass through a chain: source pick,
 * storage permission, the picker under request code 1365, then onActivityResult decodes the image,
 * saves it and stores the file path. onCreate must set viewModel and navController before any menu
 * or callback uses them.
 */
package com.calnotra.android.nastaliq2

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupActionBarWithNavController

import com.calnotra.android.nastaaleeq.R
import com.calnotra.android.nastaliq2.dialog.ColorPickerDialog
import com.calnotra.android.nastaliq2.dialog.ColorPickerDialog.ColorPickerListener
import com.calnotra.android.nastaliq2.dialog.ColorType
import com.calnotra.android.nastaliq2.fragments.AddPhotoDialogFragment
import com.calnotra.android.nastaliq2.fragments.FontDialogFragment
import com.calnotra.android.nastaliq2.fragments.FontType
import com.calnotra.android.nastaliq2.fragments.OnFragmentInteractionListener
import com.calnotra.android.nastaliq2.prefs.AppPreferences
import com.calnotra.android.nastaliq2.viewmodel.MainViewModel
import com.calnotra.android.nastaliq2.viewmodel.ViewMode
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission

import timber.log.Timber
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar

class MainActivity : AppCompatActivity(), OnFragmentInteractionListener,
    AdapterView.OnItemSelectedListener, ColorPickerListener {
    /**
     * Assigned in onCreate only when the nav host fragment is found. Every menu and callback
     * method below reads it, so they all depend on that setup having run.
     */
    lateinit var viewModel: MainViewModel
    private lateinit var navController: NavController
    /**
     * Id of the destination last reported to destinationListener, or 0 before any.
     * isMenuItemVisible compares it with destination ids to choose which overflow items show.
     */
    private var currentDestinationId : Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        FirebaseAnalytics.getInstance(this)
        // Runs before the nav setup, so the banner starts out visible. destinationListener then
        // hides or shows it for each destination.
        loadAdBanner()

        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment?
        navHostFragment?.let { navHostFragment ->
            navController = navHostFragment.navController
            setupActionBarWithNavController(navController)
            viewModel =
                ViewModelProviders.of(this).get(MainViewModel::class.java)
            // Each tab opens a dialog or starts a scan instead of navigating. Returning true lets
            // the tapped item show as selected.
            bottom_navigation.setOnNavigationItemSelectedListener { item ->
                when (item.itemId) {

                    R.id.nav_textcolor -> {
                        // The activity is passed as the listener, and onColorSelected below
                        // handles ColorType.TEXTCOLOR by setting the note's text color.
                        ColorPickerDialog(
                            this,
                            this,
                            R.color.colorAccent,
                            ColorType.TEXTCOLOR
                        ).show()
                    }
                    R.id.nav_font -> {
                        FontDialogFragment.newInstance().show(supportFragmentManager, "add_photo_dialog_fragment")
                    }

                    R.id.nav_backgroundcolor -> {
                        ColorPickerDialog(
                            this,
                            this,
                            R.color.colorAccent,
                            ColorType.BACKGROUND
                        ).show()
                    }
                    R.id.nav_gallery -> {
                        showAddPhotoDialog()
                    }
                    R.id.nav_scanDocument -> {
                        // Forwards the scan request to each ContentFragment child. Nothing on the
                        // note changes here.
                        notifyChildFragmentsScan()
                    }
                }
                true
            }
            // Registered after viewModel is assigned. The listener calls invalidateOptionsMenu,
            // which leads to onPrepareOptionsMenu, and that reads viewModel.
            navController.addOnDestinationChangedListener(destinationListener)
        }
    }

    /**
     * Callers update viewModel.currentNote first, then pass the FontType that matches the field
     * they set. The !! throws if the nav host fragment is missing.
     */
    fun sendToFragments(fontType: FontType) {
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        val fragments = navHostFragment!!.childFragmentManager.fragments
        for (fragment in fragments) {
            if (fragment is ContentFragment) {
                fragment.onNoteChanged(fontType)
            }
        }
    }

    /**
     * Each branch clears the bottom menu before inflating another, so items from the previous
     * destination never linger, and then sets the ad and scan animation. For example, reaching
     * addFragment inflates the add menu and hides both the ad and the animation. It shows the scan
     * item only when AppPreferences.requestCameraDocumentScan() is true.
     */
    private val destinationListener = NavController.OnDestinationChangedListener { controller: NavController, destination: NavDestination, arguments: Bundle? ->
        when (destination.id) {
            R.id.detailFragment -> {
                bottom_navigation.let { bottomNavigationView ->
                    bottomNavigationView.menu.clear()
                    bottomNavigationView.inflateMenu(R.menu.bottom_navigation_detail)
                    bottomNavigationView.visibility = View.VISIBLE
                }
                adView.visibility = View.GONE
                scanAnim.visibility = View.GONE
            }
            R.id.addFragment -> {
                bottom_navigation.let { bottomNavigationView ->
                    bottomNavigationView.menu.clear()
                    bottomNavigationView.inflateMenu(R.menu.bottom_navigation_add)
                    bottomNavigationView.menu.findItem(R.id.nav_scanDocument).isVisible =
                        AppPreferences.requestCameraDocumentScan()
                    bottomNavigationView.visibility = View.VISIBLE
                }
                adView.visibility = View.GONE
                scanAnim.visibility = View.GONE
            }
            // The scan screen hides the bottom bar and shows the scan animation. It shows the ad
            // only when AppPreferences.requestScanAdvertise() returns true.
            R.id.scanDocumentFragment -> {
                bottom_navigation.let { bottomNavigationView ->
                    bottomNavigationView.menu.clear()
                    bottomNavigationView.visibility = View.GONE
                }
                adView.visibility =
                    if (AppPreferences.requestScanAdvertise())
                        View.VISIBLE else View.GONE
                scanAnim.visibility = View.VISIBLE
            }
            R.id.privacyPolicyFragmentDialog->{
                bottom_navigation.let { bottomNavigationView ->
                    bottomNavigationView.menu.clear()
                    bottomNavigationView.visibility = View.GONE
                }
                adView.visibility = View.GONE
                scanAnim.visibility = View.GONE
            }

            else -> {
                // Any destination not listed above, masterFragment included, hides the bottom bar
                // and shows the ad.
                bottom_navigation.let { bottomNavigationView ->
                    bottomNavigationView.menu.clear()
                    bottomNavigationView.visibility = View.GONE
                }
                adView.visibility = View.VISIBLE
                scanAnim.visibility = View.GONE
            }
        }
        // Stored before invalidateOptionsMenu so that the menu rebuild, which calls
        // isMenuItemVisible, sees the new destination.
        currentDestinationId = destination.id
        invalidateOptionsMenu()
    }

    /**
     * Runs again after every invalidateOptionsMenu call, so the icon follows viewModel.viewMode.
     * LIST gets the list icon; GRID or a null value gets the grid icon.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.option_menu, menu)
        val viewModeItem: MenuItem = menu.findItem(R.id.action_viewmode)
        if (viewModel.viewMode?.value == ViewMode.LIST) {
            viewModeItem.setIcon(R.drawable.ic_view_list_mode_24dp)
        } else {
            viewModeItem.setIcon(R.drawable.ic_view_grid_mode_24dp)
        }
        return true
    }

    /**
     * The view-mode item needs at least one note and masterFragment. The privacy, about and
     * license items need masterFragment, share needs detailFragment or addFragment, and any other
     * item stays hidden.
     */
    private fun isMenuItemVisible(menuItem: MenuItem): Boolean {
        val itemId = menuItem.itemId
        if (itemId == R.id.action_viewmode) {
            if ((viewModel.notes?.value?.size ?: 0) > 0) {
                if (currentDestinationId == R.id.masterFragment) {
                    return true
                }
            } else {
                // The notes may not be loaded yet: check the menu again shortly
                GlobalScope.launch(Dispatchers.Main) {
                    // While the note list is empty or not yet loaded, each check schedules one
                    // more invalidateOptionsMenu a second later, which runs this check again.
                    delay(1000)
                    invalidateOptionsMenu()
                }
            }
            return false
        } else if (itemId == R.id.action_privacypolicy || itemId == R.id.action_about || itemId == R.id.action_license){
            if (currentDestinationId == R.id.masterFragment) {
                return true
            }
            return false
        }else if (itemId == R.id.action_share){
            if (currentDestinationId ==R.id.detailFragment || currentDestinationId == R.id.addFragment) {
                return true
            }
            return false
        }
        return false
    }

    /**
     * Tells the three spinners apart by the parent's view id. Each branch updates the current
     * note, if there is one, and then notifies the fragments.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        when (parent.id) {
            R.id.spFont -> {
                viewModel.currentNote?.fontIndex = position;
                sendToFragments(FontType.FONT_TYPEFACE)
                AppPreferences.saveInt("key_font_index", position)
            }
            R.id.spFontSize -> {
                // The item's text must parse as an integer. An entry "24" becomes fontSize 24,
                // while non-numeric text throws NumberFormatException.
                viewModel.currentNote?.fontSize = parent.getItemAtPosition(position).toString().toInt();
                sendToFragments(FontType.FONT_SIZE)
                viewModel.currentNote?.let { note ->
                    AppPreferences.saveInt("key_font_size", note.fontSize)
                }
            }
            // Only the font index and size are written to preferences; the style choice stays on
            // the note alone.
            R.id.spFontStyle -> {
                viewModel.currentNote?.fontStyle = position;
                sendToFragments(FontType.FONT_STYLE)
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * Below API 23 (Build.VERSION_CODES.M) storage access is granted at install time, so the
     * picker starts at once. From API 23 on, the runtime request starts the picker on grant, and a
     * denial goes to DeniedPermissionListener.
     */
    private fun requestStoragePermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val action = AndPermission.with(this).runtime().permission(Permission.Group.STORAGE)
            action.onGranted { startImagePicker() }
            action.onDenied(DeniedPermissionListener)
            action.start()
        }else{
            startImagePicker()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Lets the nav graph pop first and falls back to the default up behavior only when it has
        // nothing to pop.
        return if (!navController.navigateUp()) {
            super.onSupportNavigateUp()
        }else
            true
    }

    private fun showAddPhotoDialog(){
        AddPhotoDialogFragment.newInstance().show(supportFragmentManager, "add_photo_dialog_fragment")
    }
    /**
     * Writes the bitmap as a JPEG at quality 90 into the app's external files directory. Returns
     * the absolute path, or an empty string when an IOException occurs.
     */
    private fun saveBitmap(bitmap: Bitmap): String {
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos)
        val myDir = getExternalFilesDir(null)
        if (myDir != null) {
            if (!myDir.exists()) {
                myDir.mkdirs()
            }
        }
        try {
            val time = Calendar.getInstance().timeInMillis
            // The name is the current time in milliseconds; a time of 1234567 gives 1234567.jpg.
            val fileName = "$time" + ".jpg"
            val file = File(myDir, fileName)
            file.createNewFile()
            val fo = FileOutputStream(file)
            // Closed even when the write fails.
            fo.use { it.write(baos.toByteArray()) }

            // Asks the media scanner to index the new file as image/jpeg, with no completion
            // callback.
            MediaScannerConnection.scanFile(
                this@MainActivity, arrayOf(file.path),
                arrayOf("image/jpeg"), null
            )
            Timber.d("File Saved::---&gt;%s", file.absolutePath)
            return file.absolutePath
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return ""
    }
    /**
     * Does nothing when there is no current note. A background color clears paperPhotoUrl and sets
     * photoPosition to 3, while onActivityResult does the reverse and zeroes paperColor when a
     * photo is chosen.
     */
    override fun onColorSelected(penColor: Int, colorType: ColorType) {
        viewModel.currentNote?.let { note ->
            when(colorType){
                ColorType.TEXTCOLOR -> {
                    note.textColor = penColor
                    return@let sendToFragments(FontType.FONT_COLOR)
                }
                ColorType.BACKGROUND ->{
                    viewModel.currentNote?.paperPhotoUrl = ""
                    viewModel.currentNote?.photoPosition = 3
                    note.paperColor = penColor
                    return@let sendToFragments(FontType.PAPER_COLOR)
                }
            }
        }
    }

    /**
     * Stores the chosen source number on the note as photoPosition, then starts the permission and
     * picker chain. The picked image reaches the note in onActivityResult.
     */
    override fun onPhotoSourceSelected(source: Int) {
        viewModel.currentNote?.photoPosition = source
        requestStoragePermission()
    }

    override fun onPhotoPositionSelected(position: Int) {
        viewModel.currentNote?.photoPosition = position
        sendToFragments(FontType.PHOTO_POSITION)
    }

    /**
     * Acts only on successful results carrying the picker's request code 1365. A missing uri, an
     * undecodable image or a failed save each return without touching the note.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                1365 -> {
                    val bitmap: Bitmap?
                    val uri: Uri = data?.data ?: return
                    val byteArrayBitmapStream = ByteArrayOutputStream()
                    try {
                        val inputStream = contentResolver.openInputStream(uri)
                        val options = BitmapFactory.Options()
                        // A sample size of 1 decodes at full resolution, which is why
                        // OutOfMemoryError is caught separately below.
                        options.inSampleSize = 1
                        // use closes the stream after decoding, even when decoding throws.
                        bitmap = inputStream.use { BitmapFactory.decodeStream(it, null, options) }
                        if (bitmap == null) {
                            return
                        }
                        bitmap.compress(
                            Bitmap.CompressFormat.JPEG,
                            80,
                            byteArrayBitmapStream
                        )
                        // saveBitmap returns "" when writing fails; the note then stays unchanged.
                        val path = saveBitmap(bitmap)
                        if (path.isEmpty()) {
                            return
                        }
                        viewModel.currentNote?.paperPhotoUrl = path
                        viewModel.currentNote?.paperColor = 0
                        sendToFragments(FontType.PAPER_PHOTO_URL)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    } catch (e: OutOfMemoryError) {
                        // A picture too large to decode leaves the note unchanged.
                        e.printStackTrace()
                    }
                }
            }
        }
    }
    private fun startImagePicker() {

        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        val mimeTypes = arrayOf(
            "image/jpeg",
            "image/png"
        )
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        intent.addFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
        )
        startActivityForResult(intent, 1365)
    }

    /**
     * Flips between LIST and GRID; a null mode stays unchanged. invalidateOptionsMenu then reruns
     * onCreateOptionsMenu so the icon matches the new mode.
     */
    private fun toggleViewMode() {
        when (viewModel.viewMode?.value) {
            ViewMode.LIST -> {
                viewModel.viewMode?.value = ViewMode.GRID
            }
            ViewMode.GRID -> {
                viewModel.viewMode?.value = ViewMode.LIST
            }
            else -> {
            }
        }
        invalidateOptionsMenu()
    }

    /**
     * Like sendToFragments, this needs the nav host fragment to exist and reaches only
     * ContentFragment children.
     */
    private fun notifyChildFragmentsScan() {
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        val fragments = navHostFragment!!.childFragmentManager.fragments
        for (fragment in fragments) {
            if (fragment is ContentFragment) {
                fragment.startDocumentScan()
            }
        }
    }
    private fun notifyChildFragmentsShare() {
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        val fragments = navHostFragment!!.childFragmentManager.fragments
        for (fragment in fragments) {
            if (fragment is ContentFragment) {
                fragment.share()
            }
        }

    }

    /**
     * Runs after each invalidateOptionsMenu. For an empty menu the range 0..-1 is empty, so
     * nothing changes.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.let { menuNotNull ->
            for (index in 0..menuNotNull.size() - 1) menuNotNull.getItem(index).isVisible =
                isMenuItemVisible(menuNotNull.getItem(index))
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * The about and privacy actions start from masterFragment, which isMenuItemVisible makes the
     * only destination where those items show. The superclass result is returned for every item,
     * handled or not.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_viewmode -> {
                toggleViewMode()
            }
            R.id.action_about -> {
                navController.navigate(R.id.action_masterFragment_to_aboutDialogFragment)
            }
            R.id.action_share -> {
                notifyChildFragmentsShare()
            }
            R.id.action_privacypolicy -> {
                navController.navigate(R.id.action_masterFragment_to_privacyPolicyFragmentDialog)
            }
            R.id.action_license -> {
                startActivity(Intent(this, OssLicensesMenuActivity::class.java))
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The size argument is unused. The refresh lets isMenuItemVisible read the note count again
     * from viewModel.
     */
    override fun updateNoteListSize(size: Int) {
        // The view-mode item shows only while notes exist.
        invalidateOptionsMenu()
    }

    /**
     * Only a back stack of zero or one entry triggers a menu refresh; deeper stacks leave the menu
     * as it is.
     */
    override fun onBackStackChanged(entryCount: Int) {
        if (entryCount == 0 || entryCount == 1) {
            invalidateOptionsMenu()
        }
    }

    /**
     * Shows the banner, starts the Mobile Ads SDK with AdInitListener, and loads one request into
     * the layout's adView.
     */
    private fun loadAdBanner() {
        adView.visibility = View.VISIBLE
        MobileAds.initialize(this, AdInitListener)

        val adRequest = AdRequest.Builder().build()
        adRequest?.let {
            findViewById<AdView>(R.id.adView).loadAd(it)
        }
    }


}
