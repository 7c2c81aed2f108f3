/*
 * Runs one of four start or stop requests on the manager's service listeners, chosen by an action
 * number fixed at construction. Actions 0 and 1 start and stop through serviceListener, 2 starts
 * through foregroundServiceListener, and any other value stops through it.
 */
package app.geolocation;

import android.content.Context;

import com.dormeren.smartms.lib.core.api.STWServiceListener;

public final class ServiceActionRunnable implements Runnable {

    public final int action;

    public final GeolocationManager manager;

    public final Context context;

    public ServiceActionRunnable(
            GeolocationManager manager,
            Context context,
            int action
    ) {
        this.action = action;
        this.manager = manager;
        this.context = context;
    }

    @Override
    public final void run() {
        // The listeners are read from the manager when run executes, not when the runnable is
        // built, so a listener set or cleared in between decides the outcome; a null listener
        // makes the run do nothing.
        switch (this.action) {
            case 0:
                STWServiceListener serviceListener = this.manager.serviceListener;
                if (serviceListener != null) {
                    serviceListener.startService(this.context);
                }
                break;
            case 1:
                STWServiceListener serviceListener2 = this.manager.serviceListener;
                if (serviceListener2 != null) {
                    serviceListener2.stopService(this.context);
                }
                break;
            case 2:
                STWServiceListener serviceListener3 = this.manager.foregroundServiceListener;
                if (serviceListener3 != null) {
                serviceListener3.startService(this.context);
                }
                break;
            default:
                STWServiceListener serviceListener4 = this.manager.foregroundServiceListener;
                if (serviceListener4 != null) {
                     serviceListener4.stopService(this.context);
                }
        }
    }
}
