/*
 * Shows the splash layout, sets up the Firebase Remote Config singleton with a minimum fetch
 * interval from AppPreferences and local XML defaults, then fetches and activates remote values.
 * When the fetch completes, successfully or not, a main-thread coroutine waits 1.5 seconds and
 * opens MainActivity, finishing the splash so Back does not return to it.
 */
package com.calnotra.android.nastaliq2

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.calnotra.android.nastaaleeq.R
import com.calnotra.android.nastaliq2.prefs.AppPreferences
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashScreenActivity : AppCompatActivity() {

    private lateinit var remoteConfig: FirebaseRemoteConfig

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        remoteConfig = FirebaseRemoteConfig.getInstance()
        setupRemoteConfig()
    }

    private fun setupRemoteConfig() {
        val settings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(AppPreferences.fetchInterval())
            .build()

        // Both the settings and the defaults are applied asynchronously, and the fetch below is
        // started without waiting for either of them.
        remoteConfig.setConfigSettingsAsync(settings)
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

        // Whatever the result, move on to the main screen after a short pause
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, OnCompleteListener<Boolean> {
            // The coroutine runs in GlobalScope, not in this activity's lifecycle, so the
            // isFinishing check is the only thing that stops it from opening the main screen.
            GlobalScope.launch(Dispatchers.Main) {
                delay(1500)
                // Left with Back meanwhile: the main screen is not started.
                if (!isFinishing) {
                    startMainActivity()
                }
            }
        })
    }

    private fun startMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
