/*
 * Tracks whether the application as a whole is in the foreground by watching every activity's
 * resume and pause, and tells LifecycleListener objects in the list about each transition. A
 * resume that follows the background state notifies onForeground at once. A pause only posts
 * notifyBackground to the handler half a second later, and any resume before then removes it, so
 * moving between activities is not reported as going to the background. started holds the
 * foreground state and paused holds the latest activity event. The single instance is created and
 * registered with the Application on the first getInstance call.
 */
package app.receiver2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import com.dormeren.smartms.lib.core.service.ServicesBlockingChecker;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ApplicationLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Whether the application counts as foreground. It is false at creation, so the first resume
     * is reported as a return to the foreground.
     */
    public boolean started;
    /**
     * Set by every pause and cleared by every resume; notifyBackground requires it to be still set
     * when it runs.
     */
    public boolean paused;
    public static ApplicationLifecycleTracker instance;

    public final Handler handler;
    public final CopyOnWriteArrayList listeners;

    /**
     * The background check currently posted, kept so the next pause or resume can remove it;
     * removeCallbacks needs this same Runnable object.
     */
    public Runnable pendingTask;

    public ApplicationLifecycleTracker() {
        started = false;
        paused = true;

        // Handler() binds to the looper of the thread that first calls getInstance, which must
        // have one; the delayed checks run on that thread.
        handler = new Handler();
        listeners = new CopyOnWriteArrayList<LifecycleListener>();
    }

    public static ApplicationLifecycleTracker getInstance(Application application) {
        if (instance == null) {
            instance = new ApplicationLifecycleTracker();
            application.registerActivityLifecycleCallbacks(instance);
        }

        return instance;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        paused = true;
        // Removing the earlier check keeps at most one pending, so two pauses 100 ms apart yield a
        // single check 500 ms after the second.
        if (this.pendingTask != null) {
            handler.removeCallbacks((Runnable)this.pendingTask);
        }

        handler.postDelayed((Runnable)(this.pendingTask = this::notifyBackground), 500L);
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        paused = false;
        boolean wasBackground = !started;
        started = true;

        // Cancelling here hides activity switches. If one activity pauses at 0 ms and the next
        // resumes at 200 ms, the check is removed before it fires, so started stays true and no
        // background is reported.
        if (this.pendingTask != null) {
            handler.removeCallbacks((Runnable)this.pendingTask);
        }

        if (wasBackground) {
            Logger.i(Pair.create("ApplicationLifecycleReceiver", "onActivityResumed"), "APPLICATION", "Checking whether the application services are blocked or not");
            // The blocked-services check runs only on a transition to the foreground.
            ServicesBlockingChecker.checkServicesBlocked();
            Logger.i(Pair.create("ApplicationLifecycleReceiver", "onActivityResumed"), "APPLICATION", "application went foreground");
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                LifecycleListener lifecycleListener = (LifecycleListener)iterator.next();

                // A listener that throws is logged, and the remaining listeners still receive
                // onForeground.
                try {
                    lifecycleListener.onForeground();
                } catch (Exception ex) {
                    Logger.e(Pair.create("ApplicationLifecycleReceiver", "onActivityResumed"), ex, "APPLICATION", "LifecycleListener threw exception!");
                }
            }
        } else {
            Logger.i(Pair.create("ApplicationLifecycleReceiver", "onActivityResumed"), "APPLICATION", "application is still foreground");
        }

    }

    /**
     * The delayed step of onActivityPaused: background is reported only if the application is
     * still foreground and still paused when this runs. The flag is cleared before notifying, so
     * a second run without a new resume does not notify twice; the list iterates a snapshot, so
     * listeners may add or remove themselves, and one that throws is logged and skipped.
     */
    public final void notifyBackground() {
        if (started && paused) {
            started = false;
            Logger.i(Pair.create("ApplicationLifecycleReceiver", "onActivityPaused"), "APPLICATION", "application went background");
            Iterator it = listeners.iterator();
            while (it.hasNext()) {
                LifecycleListener lifecycleListener = (LifecycleListener) it.next();
                try {
                    lifecycleListener.onBackground();
                } catch (Exception e) {
                    Logger.e(Pair.create("ApplicationLifecycleReceiver", "onActivityPaused"), e, "APPLICATION", "LifecycleListener threw exception!");
                }
            }
            return;
        }
        Logger.i(Pair.create("ApplicationLifecycleReceiver", "onActivityPaused"), "APPLICATION", "application is still foreground");
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }
}
