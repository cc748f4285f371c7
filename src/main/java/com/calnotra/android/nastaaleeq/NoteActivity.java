/*
 * Note editor screen that styles the body text live and posts the finished note on EventBus.
 * Spinners set text colour, background colour and texture, the seekbar sets text size,
 * FontChangedEvent sets the typeface, and a picked image becomes the body background. Saving, from
 * back or the save action, packs the field values and spinner positions into NoteData.
 * prepareUserData then blanks the background fields that do not match contentMode, and the data is
 * posted as a save NoteEvent. All view lookups go through findViewCached.
 */
package com.calnotra.android.nastaaleeq;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calnotra.android.nastaaleeq.config.RequestCodes;
import com.calnotra.android.nastaliq2.db.NoteEntity;
import com.calnotra.android.nastaaleeq.dao.NoteData;
import com.calnotra.android.nastaaleeq.event.FontChangedEvent;
import com.calnotra.android.nastaaleeq.event.NoteEvent;
import com.calnotra.android.nastaaleeq.permission.PermissionHelper;
import com.calnotra.android.nastaaleeq.util.ImageLoaders;
import com.calnotra.android.nastaaleeq.util.PathUtils;
import com.calnotra.android.nastaaleeq.view.palette.ColorPalette;
import com.calnotra.android.nastaaleeq.view.palette.FontPalette;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class NoteActivity extends RootActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Stays empty until a picked image has an absolute URI, and is saved as the note's photo URL.
     */
    private String imagePath = "";
    /**
     * Stays 0 until the background spinner's first selection callback; after that, every selection
     * switches contentMode to background colour.
     */
    private int backgroundSpinnerSkips;
    /**
     * Same counter for the texture spinner, controlling the switch to texture mode.
     */
    private int textureSpinnerSkips;
    /**
     * Chooses which of colour, texture or photo the saved note keeps; it starts as background
     * colour.
     */
    private int contentMode = RequestCodes.Codes.backgroundKind();
    /**
     * Lazily created map from view id to view, filled by findViewCached.
     */
    private HashMap viewCache2;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_note;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((AppCompatSeekBar) findViewCached(ViewIds.seekbar)).setOnSeekBarChangeListener(this);

        // A saved value of 0 leaves the body's default text colour untouched; otherwise the colour
        // at the spinner's current position is applied.
        if (RequestCodes.Codes.getSavedTextColor() != 0) {
            ((AppCompatEditText) findViewCached(ViewIds.bodyText)).setTextColor(ColorPalette.Companion.getColor(getTextColorSpinner().getSelectedItemPosition()));
        }

        if (RequestCodes.Codes.getSavedBackgroundColor() != 0) {
            ((AppCompatEditText) findViewCached(ViewIds.bodyText)).setBackgroundColor(ColorPalette.Companion.getColor(getBackgroundColorSpinner().getSelectedItemPosition()));
        }

    }

    /**
     * Builds and posts the note, or only shows a warning when the body is empty.
     */
    private final void saveNote() {
        AppCompatEditText titleText = (AppCompatEditText) this.findViewCached(ViewIds.titleText);
        String title = String.valueOf(titleText.getText());
        AppCompatEditText bodyText = (AppCompatEditText) this.findViewCached(ViewIds.bodyText);
        String body = String.valueOf(bodyText.getText());
        // A null or empty title falls back to the doc_name string resource.
        if (TextUtils.isEmpty(title)) {
            title = this.getResources().getString(R.string.doc_name);
        }

        // An empty body posts nothing; a title alone is never saved.
        if (body.length() == 0) {
            Toast.makeText(this, R.string.warning_content_empty, Toast.LENGTH_SHORT).show();
        } else {
            String path = PathUtils.Companion.getPath();
            // Palette positions are stored instead of colour values; ColorPalette.getColor turns a
            // position back into a colour.
            int textColor = this.getTextColorSpinner().getSelectedItemPosition();
            int backgroundColor = this.getBackgroundColorSpinner().getSelectedItemPosition();
            Spinner textFontSpinnerField = this.getTextFontSpinnerField();
            // A null font spinner throws a NullPointerException here, before anything is posted.
            if (textFontSpinnerField == null) {
                Intrinsics.throwNpe();
            }

            int textFont = textFontSpinnerField.getSelectedItemPosition();
            String imagePath = this.imagePath;
            AppCompatSeekBar seekbar = (AppCompatSeekBar) this.findViewCached(ViewIds.seekbar);
            // Raw seekbar progress is stored, and onProgressChanged uses the same value as the
            // size in sp.
            int textSize = seekbar.getProgress();
            int textBackground = this.getTextureSpinner().getSelectedItemPosition();
            NoteData userData = new NoteData(0L, title, body, path, textColor, backgroundColor, textFont, imagePath, textSize, textBackground);
            // Example: in photo mode, backgroundColor and texture become -1 while the photo URL is
            // kept.
            this.prepareUserData(this.contentMode, userData);
            NoteEntity notesEntity = new NoteEntity(userData);
            // Storing the note is left to whatever subscribes to NoteEvent; this class never
            // writes it itself.
            EventBus.getDefault().post(new NoteEvent(notesEntity, NoteEvent.Companion.getActionSave()));
        }

    }

    private final void saveAndFinish() {
        // finish runs even when saveNote rejected an empty body, so the screen closes without
        // saving.
        saveNote();
        finish();
        // Enter animation 0 means none; only the exit slides.
        overridePendingTransition(0, R.anim.slide_left_to_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the image picker is handled; every other result is
        // ignored.
        if (requestCode == RequestCodes.Codes.pickImageRequest() && resultCode == RESULT_OK) {
            if (data == null) {
                Intrinsics.throwNpe();
            }

            Uri selectedImage = data.getData();
            // Persisting the grant lets the stored URI be opened again after the app restarts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Only FLAG_GRANT_READ_URI_PERMISSION is kept, so only read access is
                // persisted across restarts.
                int takeFlags = data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION;
                this.getContentResolver().takePersistableUriPermission(selectedImage, takeFlags);
            }

            // The image is shown in the body before the URI is checked, so it appears either way.
            ImageLoaders.Companion.getLoader().loadImage((AppCompatEditText) findViewCached(ViewIds.bodyText), selectedImage, true);
            // A relative URI is displayed but not saved, and contentMode keeps its previous value.
            if (selectedImage.isAbsolute()) {
                String uriString = selectedImage.toString();
                this.imagePath = uriString;
                this.contentMode = RequestCodes.Codes.photoKind();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back with the drawer open only closes it; saving here too would store the note twice.
        if (((DrawerLayout) findViewCached(ViewIds.drawer_layout)).isDrawerOpen(GravityCompat.START)) {
            super.onBackPressed();
            return;
        }
        // Saving happens before super closes the activity, so the note is posted while the views
        // still hold the user's input.
        saveNote();
        super.onBackPressed();
    }

    /**
     * A value of -1 marks a background field as unused, and the empty string does the same for the
     * photo; any unknown mode leaves userData unchanged.
     */
    public final void prepareUserData(int contentMode, NoteData userData) {
        if (contentMode == RequestCodes.Codes.textureKind()) {
            userData.setBackgroundColor(-1);
            userData.setPhotoUrl("");
        } else if (contentMode == RequestCodes.Codes.backgroundKind()) {
            userData.setTexture(-1);
            userData.setPhotoUrl("");
        } else if (contentMode == RequestCodes.Codes.photoKind()) {
            userData.setBackgroundColor(-1);
            userData.setTexture(-1);
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long itemId) {
        // Super runs first, and only the spinners compared below are handled here.
        super.onItemSelected(parent, view, position, itemId);
        if (Intrinsics.areEqual(parent, this.getTextColorSpinner())) {
            ((AppCompatEditText) findViewCached(ViewIds.bodyText)).setTextColor(ColorPalette.Companion.getColor(position));
        } else if (Intrinsics.areEqual(parent, this.getBackgroundColorSpinner())) {
            ((AppCompatEditText) findViewCached(ViewIds.bodyText)).setBackground(null);
            ((AppCompatEditText) findViewCached(ViewIds.bodyText)).setBackgroundColor(ColorPalette.Companion.getColor(position));
            // The first selection is skipped; only later ones change the mode.
            if (this.backgroundSpinnerSkips > 0) {
                // Spinners report their starting position once without the user acting, so
                // skipping that first call keeps screen setup from changing contentMode.
                this.contentMode = RequestCodes.Codes.backgroundKind();
            } else {
                ++this.backgroundSpinnerSkips;
            }
        } else if (Intrinsics.areEqual(parent, this.getTextureSpinner())) {
            ((AppCompatEditText) findViewCached(ViewIds.bodyText)).setBackground(null);
            // The position is turned into a texture by FontPalette.textureFor and loaded into the
            // body.
            ImageLoaders.Companion.getLoader().loadTexture((AppCompatEditText) findViewCached(ViewIds.bodyText), FontPalette.Companion.textureFor(position));
            if (this.textureSpinnerSkips > 0) {
                this.contentMode = RequestCodes.Codes.textureKind();
            } else {
                ++this.textureSpinnerSkips;
                // The first texture shown is not the mode: the body keeps the colour that is stored.
                ((AppCompatEditText) findViewCached(ViewIds.bodyText)).setBackgroundColor(ColorPalette.Companion.getColor(getBackgroundColorSpinner().getSelectedItemPosition()));
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.edit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            Intrinsics.throwNpe();
        }

        switch (item.getItemId()) {
            // Back falls through to super after onBackPressed, so the superclass result is
            // returned.
            case R.id.action_back:
                this.onBackPressed();
                break;
            case R.id.action_picture:
                this.pickImageWithPermission();
                return true;
            case R.id.action_save:
                this.saveAndFinish();
                return true;
            case R.id.action_share:
                // Sharing needs mounted external storage and the storage permission; when the
                // permission is missing, it is requested, and the answer arrives in
                // onRequestPermissionsResult.
                if (isExternalStorageMounted()) {
                    PermissionHelper permission = new PermissionHelper();
                    if (permission.hasPermission(this)) {
                        animatePrimaryColors();
                    } else {
                        permission.requestPermission(this, RequestCodes.Codes.storagePermissionRequest());
                    }
                } else {
                    Toast.makeText(this, R.string.warning_storage_unavailable, Toast.LENGTH_SHORT).show();
                }

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Progress is used directly as sp: progress 18 gives 18sp text, and progress 0 gives 0sp.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ((AppCompatEditText) findViewCached(ViewIds.bodyText)).setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) progress);
    }

    /**
     * Empty because only the progress value matters; the interface requires the method.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RequestCodes.Codes.storagePermissionRequest()) {
            // An empty array means the request was cancelled.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.warning_permission_denied, Toast.LENGTH_SHORT).show();
            } else {
                this.animatePrimaryColors();
            }
        } else if (requestCode == RequestCodes.Codes.pickImageRequest()) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.warning_permission_denied, Toast.LENGTH_SHORT).show();
            } else {
                this.pickImageWithPermission();
            }
        }

    }


    /**
     * Delivered on the main thread because it changes a view; the font index is mapped to a
     * resource through RootActivity.getFontResId.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onMessageEvent(FontChangedEvent event) {
        Typeface font = ResourcesCompat.getFont(this, RootActivity.Companion.getFontResId(event.getFontIndex()));

        ((AppCompatEditText) findViewCached(ViewIds.bodyText)).setTypeface(font);
    }

    /**
     * Each id is looked up once, and later calls return the cached view. A null result is also
     * cached as null, so the next call misses the cache and searches again.
     */
    @Override
    public View findViewCached(int id) {
        if (this.viewCache2 == null) {
            this.viewCache2 = new HashMap();
        }

        View view = (View) this.viewCache2.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache2.put(id, view);
        }

        return view;
    }
}
