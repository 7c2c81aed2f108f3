/*
 * Turns activity pause and resume events into application-level foreground and background
 * notifications. A resume marks the app foreground at once and cancels any pending check. A pause
 * schedules a ForegroundCheckTask on the handler 500 ms later, and that task declares background
 * only if no activity resumed meanwhile. The two flags, the pending task and the listener list are
 * shared with that task.
 */
package app.lifecycle2;

import app.util.ListUtils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether the application is in the foreground and notifies the registered
 * {@link ApplicationLifecycleListener}s when this changes.
 */
public final class ApplicationLifecycleReceiver implements Application.ActivityLifecycleCallbacks {

    /**
     * Set by any resume and cleared only by ForegroundCheckTask when it reports background.
     */
    public boolean foreground = false;

    /**
     * True between a pause and the next resume; the delayed task reads it to see whether another
     * activity resumed within the delay.
     */
    public boolean background = true;

    /**
     * The most recently scheduled check; it is not cleared after running, and removing an
     * already-run task from the handler does nothing.
     */
    public ForegroundCheckTask pendingBackgroundTask;

    public final Handler mainHandler = new Handler();

    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

    public static ApplicationLifecycleReceiver instance;

    /**
     * Later calls return the existing instance and ignore their argument.
     */
    public static ApplicationLifecycleReceiver getInstance(Application application) {
        if (instance == null) {
            instance = new ApplicationLifecycleReceiver();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        background = false;
        // True only when the app was not already foreground, such as the first resume after a
        // background report.
        final boolean foreground = !this.foreground;
        this.foreground = true;
        ForegroundCheckTask foregroundCheckTask = pendingBackgroundTask;
        if (foregroundCheckTask != null) {
            // Cancelling the pending check keeps a quick pause-then-resume, as when switching
            // between two activities, from being reported as background.
            mainHandler.removeCallbacks(foregroundCheckTask);
        }
        if (foreground) {
            STWLoggerHelper.LOGGER.i(Pair.create("ApplicationLifecycleReceiver", "onActivityResumed"), "APPLICATION", "application went foreground");
            for (ApplicationLifecycleListener listener : (ArrayList<ApplicationLifecycleListener>) ListUtils.copyList(listeners)) {
                try {
                    listener.onForeground();
                } catch (Exception e) {
                    STWLoggerHelper.LOGGER.e(Pair.create("ApplicationLifecycleReceiver", "onActivityResumed"), e, "APPLICATION", "ApplicationLifecycleListener threw exception!");
                }
            }
        } else {
            STWLoggerHelper.LOGGER.i(Pair.create("ApplicationLifecycleReceiver", "onActivityResumed"), "APPLICATION", "application is still foreground");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        background = true;
        ForegroundCheckTask foregroundCheckTask = pendingBackgroundTask;
        if (foregroundCheckTask != null) {
            mainHandler.removeCallbacks(foregroundCheckTask);
        }
        pendingBackgroundTask = new ForegroundCheckTask(this);
        // Any earlier pending check is replaced, so only the last pause decides. A resume within
        // the 500 ms window clears the background flag before the task runs.
        mainHandler.postDelayed(pendingBackgroundTask, 500);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
