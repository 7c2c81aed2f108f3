/*
 * Delivers one process event to a listener when run, and ProcessListenerRegistry posts it as a
 * task. The type chosen at construction picks the event code passed to onProcessEventReceived
 * along with the stored context, process id and process type id. A null listener makes run do
 * nothing.
 */
package app.process;

import android.content.Context;

import com.dormeren.smartms.lib.core.api.mybusiness.OnProcessUpdateListener;

public final class ProcessEventRunnable implements Runnable {
    public final OnProcessUpdateListener listener;
    public final String processId;
    public final String processTypeId;
    public final Context context;
    /**
     * Selects the event code rather than being the code itself: types 0 to 6 map to codes 1, 3, 2,
     * 4, 5, 6 and 7, and any other value maps to 8.
     */
    public final int type;

    public ProcessEventRunnable(OnProcessUpdateListener listener, Context context, String processId, String processTypeId, int type) {
        this.listener = listener;
        this.context = context;
        this.processId = processId;
        this.processTypeId = processTypeId;
        this.type = type;
    }

    @Override
    public void run() {
        // For example, the registry posts type 0 for a started process, which arrives as code 1,
        // and type 1 for a completed one, which arrives as code 3.
        switch (this.type) {
            case 0:
                OnProcessUpdateListener onProcessUpdateListener = this.listener;
                // Each branch checks the listener for null, so null entries in the registry's set
                // produce no call.
                if (onProcessUpdateListener != null) {
                    onProcessUpdateListener.onProcessEventReceived(this.context, 1, this.processId, this.processTypeId);
                }
                break;
            // Types 1 and 2 break the otherwise rising order: type 1 sends 3 and type 2 sends 2.
            case 1:
                OnProcessUpdateListener onProcessUpdateListener2 = this.listener;
                if (onProcessUpdateListener2 != null) {
                    onProcessUpdateListener2.onProcessEventReceived(this.context, 3, this.processId, this.processTypeId);
                }
                break;
            case 2:
                OnProcessUpdateListener onProcessUpdateListener3 = this.listener;
                if (onProcessUpdateListener3 != null) {
                    onProcessUpdateListener3.onProcessEventReceived(this.context, 2, this.processId, this.processTypeId);
                }
                break;
            case 3:
                OnProcessUpdateListener onProcessUpdateListener4 = this.listener;
                if (onProcessUpdateListener4 != null) {
                    onProcessUpdateListener4.onProcessEventReceived(this.context, 4, this.processId, this.processTypeId);
                }
                break;
            case 4:
                OnProcessUpdateListener onProcessUpdateListener5 = this.listener;
                if (onProcessUpdateListener5 != null) {
                    onProcessUpdateListener5.onProcessEventReceived(this.context, 5, this.processId, this.processTypeId);
                }
                break;
            case 5:
                OnProcessUpdateListener onProcessUpdateListener6 = this.listener;
                if (onProcessUpdateListener6 != null) {
                    onProcessUpdateListener6.onProcessEventReceived(this.context, 6, this.processId, this.processTypeId);
                }
                break;
            case 6:
                OnProcessUpdateListener onProcessUpdateListener7 = this.listener;
                if (onProcessUpdateListener7 != null) {
                    onProcessUpdateListener7.onProcessEventReceived(this.context, 7, this.processId, this.processTypeId);
                }
                break;
            // Any type outside 0 to 6, negative values included, sends code 8.
            default:
                OnProcessUpdateListener onProcessUpdateListener8 = this.listener;
                if (onProcessUpdateListener8 != null) {
                    onProcessUpdateListener8.onProcessEventReceived(this.context, 8, this.processId, this.processTypeId);
                }
                break;
        }
    }
}
