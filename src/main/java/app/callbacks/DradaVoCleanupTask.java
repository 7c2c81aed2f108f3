/*
 * Runnable for the man-down screen that finishes the activity and removes its task, then clears
 * one handler field. Kind 0 clears sentAlertHandler and any other kind clears cancelAlertHandler,
 * so one class serves both delayed closes.
 */
package app.callbacks;

import com.dormeren.smartms.ui.activity.DradaVoActivity;

/**
 * Closes the man-down screen together with its task, then clears the pending reference
 * that matches {@code kind}.
 */
public final class DradaVoCleanupTask implements Runnable {

    public final int kind;
    public final DradaVoActivity activity;

    public DradaVoCleanupTask(DradaVoActivity activityRef, int kind) {
        this.kind = kind;
        this.activity = activityRef;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                DradaVoActivity activity = this.activity;
                activity.finishAndRemoveTask();
                activity.sentAlertHandler = null;
                break;
            }
            default: {
                DradaVoActivity activity = this.activity;
                activity.finishAndRemoveTask();
                activity.cancelAlertHandler = null;
                break;
            }
        }
    }
}
