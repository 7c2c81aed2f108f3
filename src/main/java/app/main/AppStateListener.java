/*
 * Reacts to app lifecycle changes: moving to the foreground starts the needed services and
 * schedules a delayed BackgroundTask, while moving to the background posts a MainEvent to the
 * message event bus.
 */
package app.main;

import android.os.Handler;
import android.util.Pair;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import app.lifecycle2.ApplicationLifecycleListener;
import app.util.BackgroundTask;
import app.eventbus.MessageEventBusService;
import events.MainEvent;

public final class AppStateListener implements ApplicationLifecycleListener {
    @Override
    public final void onForeground() {
        STWLoggerHelper.LOGGER.d(Pair.create("MainManager", "onBecameForeground"), "APPLICATION", "broadcast onBecameForeground callback: APPLICATION_BECAME_ON_FOREGROUND");
        ServiceManager2.instance.startNeededServices(MainApplication.getContext());
        // The no-argument Handler binds to the calling thread's Looper, so this callback must
        // arrive on a Looper thread; the task runs about 1000 ms later.
        new Handler().postDelayed(new BackgroundTask(7), 1000);
    }

    @Override
    public final void onBackground() {
        STWLoggerHelper.LOGGER.d(Pair.create("MainManager", "onBecameBackground"), "APPLICATION", "broadcast onBecameBackground callback");
        MessageEventBusService.getInstance().post(new MainEvent(2078, null));
    }
}
