/*
 * Keeps a process-wide reference to the running application and watches the whole process's
 * lifecycle. onCreate stores the instance first and then registers the object with the process
 * lifecycle owner, so getInstance works only after onCreate has run. The Companion's getInstance
 * simply forwards to the static getter.
 */
package com.calnotra.android.nastaaleeq;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import kotlin.jvm.internal.Intrinsics;

public final class MainApp extends Application implements LifecycleObserver {
    public static final Companion Companion = new Companion();
    private static MainApp instance;

    /**
     * Throws an uninitialized-property exception instead of returning null when onCreate has not
     * yet assigned the instance.
     */
    public static final MainApp getInstance() {
        MainApp app = instance;
        if (app == null) {
            Intrinsics.throwUninitializedPropertyAccessException("instance");
            throw null;
        }
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // Registered with the process owner rather than an activity, so ON_START and ON_STOP mark
        // the whole app entering the foreground or background.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public final void onAppForegrounded() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public final void onAppBackgrounded() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void onAppDestroy() {
    }

    public static final class Companion {
        private Companion() {
        }

        public final MainApp getInstance() {
            return MainApp.getInstance();
        }
    }
}
