package app.messaging.read;

import com.dormeren.smartms.lib.core.api.messaging.OperationErrors;

/**
 * Runnable notifying the callback that no unread message or voip session was found.
 */

public final class NoUnreadRunnable implements Runnable {

    public final MarkMessagesReadTask task;

    public NoUnreadRunnable(MarkMessagesReadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        OperationErrors.notifyError(
                8,
                "No unread messages or voip session found",
                this.task.callback
        );
    }
}
