/*
 * Kills the app's own process the first time the application goes to the background, after logging
 * and detaching itself from the lifecycle receiver's listener list; moving to the foreground does
 * nothing.
 */
package app.util;

import android.app.Application;
import android.os.Process;
import android.util.Pair;

import app.lifecycle2.ApplicationLifecycleListener;
import app.lifecycle2.ApplicationLifecycleReceiver;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class BackgroundKillListener implements ApplicationLifecycleListener {

    @Override
    public final void onBackground() {
        STWLoggerHelper.LOGGER.i(Pair.create("AccountUtil", "killProcess"), "SETTINGS", "on application became background : kill app process");
        // The application context is cast to Application to look up the shared receiver.
        ApplicationLifecycleReceiver instance = ApplicationLifecycleReceiver.getInstance((Application) MainApplication.getContext());
        instance.listeners.remove(this);
        Process.killProcess(Process.myPid());
    }

    @Override
    public final void onForeground() {
    }
}
