package com.calnotra.android.nastaaleeq.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** The storage permissions the note screens need for pictures and sharing. */
class PermissionHelper {
    private val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    fun hasPermission(activity: Activity) = storage.all {
        ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
    }

    // The answer reaches the activity's onRequestPermissionsResult with requestCode.
    fun requestPermission(activity: Activity, requestCode: Int) =
        ActivityCompat.requestPermissions(activity, storage, requestCode)
}
