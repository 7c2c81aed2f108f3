/*
 * A one-shot lifecycle listener that reconnects the SDK when the app comes back to the foreground.
 * On foreground it unregisters itself from ApplicationLifecycleTracker and clears the
 * "isApplicationLocallyDisconnected" preference. It then calls SdkEnvironment.initialize again
 * with the context, listener and config it saved.
 */
package core;

import android.app.Application;
import android.content.Context;

import app.di.PreferenceStore;

import app.receiver2.ApplicationLifecycleTracker;
import app.receiver2.LifecycleListener;

import com.dormeren.smartms.lib.core.api.STWApplicationStateListener;
import com.dormeren.smartms.lib.core.api.STWServiceConfig;

public final class ApplicationStateReconnector implements LifecycleListener {
    public final STWServiceConfig config;
    public final Context context;
    public final STWApplicationStateListener listener;

    public ApplicationStateReconnector(final Context context, final STWApplicationStateListener listener, final STWServiceConfig config) {
        this.config = config;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onForeground() {
        final Context context = this.context;
        // Removing itself first keeps reinitialisation to a single run. The cast requires the
        // stored context to be the Application.
        ApplicationLifecycleTracker.getInstance((Application) context).listeners.remove(this);
        PreferenceStore.getPreferences(context).put("isApplicationLocallyDisconnected", false);
        SdkEnvironment.initialize(context, listener, config);
    }

    @Override
    public void onBackground() {

    }
}
