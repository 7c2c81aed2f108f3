/*
 * Acknowledges one received message in the background. doInBackground looks the message up by id.
 * When it is missing, the only effect is a SwitchRunnable with code 25 posted to TaskExecutor, and
 * only when a callback exists. Otherwise it sends an AckMessagesRequest for the message uuid to
 * the sender, marks the message's whole thread read and sets ack_sent on the message row. A thrown
 * exception reaches onFailure, which reports MessagingError code 9.
 */
package app.messaging.read;

import app.task.AsyncTaskBase;
import android.content.ContentValues;
import android.content.Context;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.messaging.MessagingError;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider;
import com.dormeren.smartms.lib.core.service.SmartMSSender;

import java.util.ArrayList;
import java.util.Collections;

import app.dispatch3.SwitchRunnable;
import app.media.RecipientUtil;
import app.messaging3.MessagingManager;
import app.sip.RequestContext;
import app.sip.request.AckMessagesRequest;
import app.timer.TaskExecutor;
import app.webchat.DrmHelper;
import app.webchat.SendAckCallback;
import account.response.ResponseResolver;
import core.SdkEnvironment;

public final class AcknowledgeMessageTask extends AsyncTaskBase {
    public final Context context;
    public final String messageId;
    public final STWOperationCallback callback;

    public AcknowledgeMessageTask(final Context context, final String messageId, final STWOperationCallback callback) {
        super(null, null, 1);
        this.context = context;
        this.messageId = messageId;
        this.callback = callback;
    }

    @Override
    public final Object doInBackground(final Object unused) {
        MessagingManager manager = MessagingManager.INSTANCE;
        BaseMessage message = MessagingManager.getMessage(messageId);

        if (message == null) {
            // Check if callback is not null
            if (callback != null) {
                TaskExecutor.post(new SwitchRunnable(this, 25));
            }
        } else {
            ArrayList uuids = new ArrayList();
            uuids.add(message.getUuid());
            // The sender number is resolved to a contact phone through STWContactManager. It is
            // wrapped as a one-element list and turned into the request's recipient string by
            // RecipientUtil.
            String phoneNumbersWithFqdnSeparated = RecipientUtil.getPhoneNumbersWithFqdnSeparated(new ArrayList(Collections.singletonList(STWContactManager.getInstance().getPhoneByNumber(SdkEnvironment.sdkState.context, message.getSenderNumber()))));
            DrmHelper.getInstance().getClass();
            // The caller's callback is wrapped in SendAckCallback, so the ack's network outcome
            // reaches it from there. The local updates below run straight after the send call, not
            // after a reply arrives.
            SmartMSSender.getInstance().sendNetMessage(new RequestContext(new AckMessagesRequest(SdkEnvironment.sdkState.context, phoneNumbersWithFqdnSeparated, uuids), new SendAckCallback(callback), new ResponseResolver(3)), null);
            // Every message of the thread is marked read, not only the acknowledged one.
            MessageDataProvider.getInstance().updateMessagesAsReadByThreadId(context, message.getThreadId());
            ContentValues contentValues = new ContentValues();
            contentValues.put("ack_sent", 1);
            MessageDataProvider.getInstance().updateMessage(context, message, contentValues, false);
        }
        return null;
    }

    @Override
    public final void onFailure(final Exception e) {
        // Check if callback is not null
        if (callback != null) {
            callback.onError(new MessagingError(9, e.getMessage()));
        }
    }
}
