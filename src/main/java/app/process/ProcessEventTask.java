/*
 * Runnable that sends a process event about one process UUID to an OnProcessUpdateListener when
 * run. eventType 0 sends onProcessEventReceived with the fixed code 9 and a null last argument.
 * Any other value, including negative ones, sends processAboutToBeCanceled. A null listener makes
 * run do nothing.
 */
package app.process;

import android.content.Context;

import com.dormeren.smartms.lib.core.api.mybusiness.OnProcessUpdateListener;

public final class ProcessEventTask implements Runnable {

    public final int eventType;

    public final OnProcessUpdateListener listener;
    public final Context context;
    public final String processUuid;

    public ProcessEventTask(OnProcessUpdateListener listener, Context context, String processUuid, int eventType) {
        this.eventType = eventType;
        this.listener = listener;
        this.context = context;
        this.processUuid = processUuid;
    }

    @Override
    public void run() {
        switch (eventType) {
            case 0:
                if (listener != null) {
                    // The 9 and null are fixed here, so callers pick only the context and UUID.
                    listener.onProcessEventReceived(
                            this.context,
                            9,
                            this.processUuid,
                            null);
                }
                break;
            // Every non-zero eventType ends here, so an unknown code is treated as a pending
            // cancel.
            default:
                if (listener != null) {
                    listener.processAboutToBeCanceled(
                            this.context,
                            this.processUuid);
                }
                break;
        }
    }
}
