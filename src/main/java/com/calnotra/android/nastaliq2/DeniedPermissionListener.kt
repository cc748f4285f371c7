package com.calnotra.android.nastaliq2

import com.yanzhenjie.permission.Action

/**
 * Passed to onDenied; after a denial the image picker never opens.
 */
object DeniedPermissionListener : Action<List<String>> {
    override fun onAction(permissions: List<String>) {
        // A denied request is ignored.
    }
}
