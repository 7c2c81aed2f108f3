/*
 * Starts or stops one of the two service listeners held by CallManager when run executes, with
 * mode choosing both the listener and the action. A listener that is null at that moment is
 * skipped without error.
 */
package app.call5;

import android.content.Context;

import com.dormeren.smartms.lib.core.api.STWServiceListener;

public final class ServiceStarter implements Runnable {
    public final CallManager manager;
    public final Context context;

    @Override
    public final void run() {
        // Mode 0 starts and 1 stops serviceListener; 2 starts and any other value stops
        // callServiceListener.
        switch (mode) {
            case 0: {
                CallManager callManager = manager;
                Context serviceContext = context;
                // The listener is read from CallManager only when run executes, so one set after
                // construction is still used.
                STWServiceListener serviceListener = callManager.serviceListener;
                if (!(serviceListener == null)) {
                    serviceListener.startService(serviceContext);
                }
                return;
            }

            case 1: {
                CallManager callManager = manager;
                Context serviceContext = context;
                STWServiceListener serviceListener = callManager.serviceListener;
                if (!(serviceListener == null)) {
                    serviceListener.stopService(serviceContext);
                }
                return;
            }

            case 2: {
                CallManager callManager = manager;
                Context serviceContext = context;
                STWServiceListener serviceListener = callManager.callServiceListener;
                if (!(serviceListener == null)) {
                    serviceListener.startService(serviceContext);
                }
                return;
            }

            // Any mode other than 0, 1 or 2, for example 3 or -1, stops the call service listener.
            default: {
                CallManager callManager = manager;
                Context serviceContext = context;
                STWServiceListener serviceListener = callManager.callServiceListener;
                if (!(serviceListener == null)) {
                    serviceListener.stopService(serviceContext);
                }
                return;
            }
        }
    }


    public ServiceStarter(CallManager manager, Context context, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.context = context;
    }

    /**
     * Fixed at construction; it selects the switch case in run.
     */
    public final int mode;
}
