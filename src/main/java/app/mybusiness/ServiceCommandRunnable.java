/*
 * Wraps a start or stop of the owner's service listener in a Runnable bound to a stored context.
 */
package app.mybusiness;

import android.content.Context;

import com.dormeren.smartms.lib.core.api.STWServiceListener;

public final class ServiceCommandRunnable implements Runnable {

    public final int command;
    public final MyBusinessManager owner;
    public final Context context;

    public ServiceCommandRunnable(final MyBusinessManager owner, Context context, final int command) {
        this.command = command;
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void run() {
        // The listener is read from the owner when run executes, not at construction, so whichever
        // listener is set at that moment is used; when it is null nothing happens.
        final STWServiceListener listener = owner.serviceListener;
        // Command 0 starts the service, any other command stops it
        switch (command) {
            case 0:
                if (listener != null) {
                    listener.startService(context);
                }
                break;
            default:
                if (listener != null) {
                    listener.stopService(context);
                }
                break;
        }
    }
}
