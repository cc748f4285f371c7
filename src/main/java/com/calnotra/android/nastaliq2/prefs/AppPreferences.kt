package com.calnotra.android.nastaliq2.prefs

import android.content.Context
import android.content.SharedPreferences
import com.calnotra.android.nastaliq2.NastaliqApplication
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * The app's saved settings (view mode, font index and size) and its remote config switches.
 */
object AppPreferences {

    private val prefs: SharedPreferences
        get() = NastaliqApplication.getInstance().getSharedPreferences("nastaliq_prefs", Context.MODE_PRIVATE)

    fun saveInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun getInt(key: String, default: Int): Int = prefs.getInt(key, default)

    /** Minimum seconds between remote config fetches. */
    fun fetchInterval(): Long = 3600L

    fun requestCameraDocumentScan(): Boolean = FirebaseRemoteConfig.getInstance().getBoolean("camera_document_scan")

    fun requestScanAdvertise(): Boolean = FirebaseRemoteConfig.getInstance().getBoolean("scan_advertise")
}
