/*
 * Runnable that, when run, passes an overdue notification (context, process item and flag) to an
 * OnProcessUpdateListener. The constructor always sets mode to 0, so run always takes its single
 * case. Fields are stored as Object and cast back to their types in run.
 */
package app.process;

import android.content.Context;

import com.dormeren.smartms.lib.core.api.mybusiness.OnProcessUpdateListener;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;




public final class ProcessDispatchTask implements Runnable {

    public final int mode;

    public final Object receiver;
    public final Object subject;
    public final Object data;
    public final boolean enabled;

    /**
     * The boolean is stored in enabled and passed unchanged as the last argument of
     * processOverDueNotification.
     */
    public ProcessDispatchTask(OnProcessUpdateListener listener, Context context, ProcessItem processItem, boolean isOverdue) {
        this.mode = 0;
        this.receiver = listener;
        this.data = context;
        this.subject = processItem;
        this.enabled = isOverdue;
    }

    @Override
    public void run() {
        boolean resumed;
        switch (mode) {
            case 0:
                // A null listener makes run do nothing, so a task can be posted without checking
                // the listener first.
                if (receiver != null) {
                    ((OnProcessUpdateListener) receiver).processOverDueNotification((Context)data, (ProcessItem)subject, enabled);
                }
                break;
        }
    }
}
