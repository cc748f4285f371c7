/*
 * Routes process lifecycle events to MainApp's three annotated handlers. ON_START, ON_STOP and
 * ON_DESTROY each call one matching method and then return; other events do nothing. When a logger
 * is supplied, it must approve the method name before the handler runs.
 */
package com.calnotra.android.nastaaleeq;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MainApp_LifecycleAdapter implements GeneratedAdapter {
    final MainApp app;

    MainApp_LifecycleAdapter(MainApp app) {
        this.app = app;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        // A null logger means every matching handler is called with no approval check.
        boolean hasLogger = logger != null;
        // MainApp has no ON_ANY handler, so the pass made for any-event observers returns at once.
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_STOP) {
            // Without approval from the logger the handler is skipped, while the event is still
            // treated as handled.
            if (!hasLogger || logger.approveCall("onAppBackgrounded", 1)) {
                app.onAppBackgrounded();
            }

            return;
        }

        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onAppForegrounded", 1)) {
                app.onAppForegrounded();
            }

            return;
        }

        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("onAppDestroy", 1)) {
                app.onAppDestroy();
            }

            return;
        }
    }
}
