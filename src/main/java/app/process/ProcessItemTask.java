/*
 * Runnable that passes one ProcessItem and a Context to an OnProcessUpdateListener callback chosen
 * by eventType when run. 0 calls processDueDateRead and 1 calls processSyncRead. Any other value,
 * negative ones included, calls notAllowedRecipients. Each branch skips the call when the listener
 * is null, so a task built with no listener does nothing.
 */
package app.process;

import android.content.Context;

import com.dormeren.smartms.lib.core.api.mybusiness.OnProcessUpdateListener;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;

public final class ProcessItemTask implements Runnable {

    public final int eventType;

    public final OnProcessUpdateListener listener;
    public final Context context;
    public final ProcessItem processItem;

    public ProcessItemTask(OnProcessUpdateListener listener, Context context, ProcessItem processItem, int eventType) {
        this.eventType = eventType;
        this.listener = listener;
        this.context = context;
        this.processItem = processItem;
    }

    @Override
    public void run() {
        switch (eventType) {
            case 0:
                if (listener != null) {
                    listener.processDueDateRead(
                            this.context,
                            this.processItem);
                }
                break;
            case 1:
                if (listener != null) {
                    listener.processSyncRead(
                            this.context,
                            this.processItem);
                }
                break;
            // The fallback means an unknown or mistyped code reports disallowed recipients rather
            // than being ignored.
            default:
                if (listener != null) {
                    listener.notAllowedRecipients(
                            this.context,
                            this.processItem);
                }
                break;
        }
    }
}
