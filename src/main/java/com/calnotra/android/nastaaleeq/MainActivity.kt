/*
 * Android activity that hosts the Flutter app with FlutterActivity's default behavior.
 */
package com.calnotra.android.nastaaleeq

import io.flutter.embedding.android.FlutterActivity

/**
 * No overrides, so every lifecycle step is inherited unchanged.
 */
class MainActivity : FlutterActivity()
