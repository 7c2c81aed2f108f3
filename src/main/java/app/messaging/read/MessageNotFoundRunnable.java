/*
 * When run, reports code 2, "Message not found", through OperationErrors to the callback field of
 * the given ThreadTask, read at run time.
 */
package app.messaging.read;

import com.dormeren.smartms.lib.core.api.messaging.OperationErrors;

public final class MessageNotFoundRunnable implements Runnable {
    public final ThreadTask request;

    public MessageNotFoundRunnable(ThreadTask request) {
        this.request = request;
    }

    @Override
    public void run() {
        OperationErrors.notifyError(2, "Message not found", request.callback);
    }
}
