package sender;

import android.util.Pair;

import app.task.AsyncTaskBase;
import app.timer.ExecutorHolder;

import com.dormeren.smartms.lib.core.service.SmartMSSender;
import com.dormeren.smartms.lib.logger.Logger;

import request.SendMessageRequest;

/**
 * Sends a ready message in the background: after {@link SendMessageRequest#delay} milliseconds, the
 * message goes to its phone and other recipients through SmartMSSender (the last step of
 * app.messaging.read.SendMessageTask for a thread and message that already exist).
 */
public final class MessageSendTask extends AsyncTaskBase<SendMessageRequest, Void, Void> {

    public MessageSendTask(SendMessageRequest request) {
        super(null, request, 1);
    }

    /** Hands the task to the shared background executor. */
    public void execute() {
        ExecutorHolder.executor.execute(this);
    }

    @Override
    public Void doInBackground(SendMessageRequest request) {
        if (request == null) {
            return null;
        }
        int delay = SendMessageRequest.delay;
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                Logger.w(Pair.create("MessageSendTask", "doInBackground"), "MESSAGE", "send delay interrupted");
            }
        }
        SmartMSSender.getInstance().sendMessage(request.phoneNumbers, request.otherRecipients, request.message,
                false, null, null, null);
        return null;
    }
}
