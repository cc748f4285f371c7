package com.calnotra.android.nastaaleeq.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File
import java.io.FileOutputStream

/** Pictures and textures as a view's background, and bitmaps handed to other apps. */
class ImageLoaders {

    /** Loads the picture at uri as the view's background; centerCrop fills the view with it. */
    fun loadImage(view: View, uri: Uri, centerCrop: Boolean) {
        var request = Glide.with(view).load(uri)
        if (centerCrop) request = request.centerCrop()
        request.into(object : CustomViewTarget<View, Drawable>(view) {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                view.background = resource
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {}

            override fun onResourceCleared(placeholder: Drawable?) {}
        })
    }

    fun loadTexture(view: View, texture: Int) = view.setBackgroundResource(texture)

    companion object {
        val loader = ImageLoaders()

        /** Writes the bitmap as a PNG in the shared cache folder; returns its FileProvider uri. */
        fun getImageUri(context: Context, bitmap: Bitmap): Uri {
            val file = File(context.cacheDir, "shared/note_image.png")
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        }
    }
}
