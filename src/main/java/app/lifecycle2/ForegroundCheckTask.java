/*
 * Runs as the delayed check posted by ApplicationLifecycleReceiver after an activity pause, and
 * decides whether the application has really gone to the background.
 */
package app.lifecycle2;

import app.util.ListUtils;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.util.ArrayList;

public final class ForegroundCheckTask implements Runnable {

    public final ApplicationLifecycleReceiver receiver;

    public ForegroundCheckTask(ApplicationLifecycleReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // Both flags are true only if the app was foreground and no activity resumed since the
        // pause, for example a pause at 0 ms with no resume by 500 ms. Clearing foreground makes
        // the next resume count as a transition.
        if (receiver.foreground && receiver.background) {
            receiver.foreground = false;
            STWLoggerHelper.LOGGER.i(Pair.create("ApplicationLifecycleReceiver", "onActivityPaused"), "APPLICATION", "application went background");
            for (ApplicationLifecycleListener listener : (ArrayList<ApplicationLifecycleListener>) ListUtils.copyList(receiver.listeners))
                try {
                    // Exceptions from one listener are logged and the loop goes on to the rest.
                    listener.onBackground();
                } catch (Exception e) {
                    STWLoggerHelper.LOGGER.e(Pair.create("ApplicationLifecycleReceiver", "onActivityPaused"), e, "APPLICATION", "ApplicationLifecycleListener threw exception!");
                }
        } else {
            STWLoggerHelper.LOGGER.i(Pair.create("ApplicationLifecycleReceiver", "onActivityPaused"), "APPLICATION", "application is still foreground");
        }
    }

}
