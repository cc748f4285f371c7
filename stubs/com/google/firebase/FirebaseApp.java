// Stand-in for Firebase's FirebaseApp (com.google.firebase:firebase-common, not on Maven Central):
// gives the other stand-ins the application context, taken from the running process.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context context) {
        applicationContext = context;
    }

    public static synchronized FirebaseApp getInstance() {
        try {
            Context application = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (instance == null || instance.applicationContext != application) {
                instance = new FirebaseApp(application);
            }
            return instance;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process", e);
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
