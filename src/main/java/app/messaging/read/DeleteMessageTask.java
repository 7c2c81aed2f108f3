/*
 * Deletes one message in the background, then notifies the caller and the conversation observers.
 * doInBackground picks the delete path from the message's class instance type. Type 2 deletes the
 * single message, and any other type deletes every stored message found by its uuid. Type 1
 * messages also get their status notified and their attachment deleted or cancelled. onPostExecute
 * reads the message position, calls onSuccess, dispatches a MessageUpdated event and informs the
 * general listener and the per-message observers, while onError reports a MessagingError with code
 * 6.
 */
package app.messaging.read;

import app.contacts.LocalDao;
import app.task.AsyncTaskBase;
import app.media.StringUtil;
import app.messaging3.MessagingManager;
import app.task.AppTaskDispatcher;
import app.timer.TaskExecutor;
import app.webchat.DrmHelper;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.messaging.IConversationObservable;
import com.dormeren.smartms.lib.core.api.messaging.MessagingError;
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageUpdated;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider;

import android.content.Context;

import java.util.Set;

public final class DeleteMessageTask extends AsyncTaskBase {
    public final Context context;
    public final BaseMessage message;
    public final STWOperationCallback callback;

    public DeleteMessageTask(Context context, BaseMessage baseMessage, STWOperationCallback sTWOperationCallback) {
        super(null, null, 1);
        this.context = context;
        this.message = baseMessage;
        this.callback = sTWOperationCallback;
    }

    @Override
    public final Object doInBackground(Object params) {
        BaseMessage baseMessage = this.message;
        int classInstanceType = baseMessage.getClassInstanceType();
        Context context = this.context;
        if (classInstanceType == 2) {
            MessageDataProvider.getInstance().deleteMessage(context, baseMessage);
        } else {
            MessageDataProvider instance = MessageDataProvider.getInstance();
            String uuid = baseMessage.getUuid();
            int[] iArr = new int[1];
            iArr[0] = 2;
            // Every message returned by the uuid lookup is deleted in one call rather than one by
            // one.
            MessageDataProvider.getInstance().deleteMessages(context, LocalDao.queryMessagesByUuid(uuid, iArr));
            if (baseMessage.getClassInstanceType() == 1) {
                MgmMessage mgmMessage = (MgmMessage) baseMessage;
                DrmHelper.notifyStatus(mgmMessage);
                // The attachment step runs only when there is an attachment whose type is not 4
                // and whose status is not 5. Box type 1 then sends a delete request for its server
                // id, and any other box type sends a cancel request that also takes the context.
                if (mgmMessage.getAttachment() != null && mgmMessage.getAttachment().getAttachmentType() != 4 && mgmMessage.getAttachment().getAttachmentStatus() != 5) {
                    BaseAttachment attachment = mgmMessage.getAttachment();
                    if (mgmMessage.getBoxType() == 1) {
                        MessagingManager.sendDeleteAttachmentRequest(attachment.getServerId());
                    } else {
                        MessagingManager.sendCancelAttachmentRequest(context, attachment.getServerId());
                    }
                }
            } else {
                // For types other than 1 and 2 the only extra step is posting an AppTaskDispatcher
                // with code 24 on TaskExecutor, and only when a callback exists.
                STWOperationCallback sTWOperationCallback = this.callback;
                if (sTWOperationCallback != null) {
                    TaskExecutor.execute(new AppTaskDispatcher(this, 24));
                }
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        BaseMessage baseMessage = this.message;
        // The position comes from the message's server date and thread id. It is read once, before
        // any observer is told, so every observer receives the same value.
        int messagePosition = LocalDao.getMessagePosition(baseMessage.getServerDate(), baseMessage.getThreadId());
        STWOperationCallback sTWOperationCallback = this.callback;
        if (sTWOperationCallback != null) {
            sTWOperationCallback.onSuccess();
        }
        // Both ids are needed for the event and are parsed with Integer.parseInt, so a non-numeric
        // id throws NumberFormatException here.
        if (baseMessage.getThreadId() != null && baseMessage.getId() != null) {
            app.messaging2.MessagingManager.INSTANCE.dispatch(new MessageUpdated(Integer.parseInt(baseMessage.getThreadId()), Integer.parseInt(baseMessage.getId()), "message.deleted"));
            MessagingManager messagingManager = MessagingManager.INSTANCE;
            String conversationIdOfMessage = baseMessage.getThreadId();
            // The general listener is told only for a non-blank thread id. The observers
            // registered for this thread and message id are looked up regardless.
            if (!StringUtil.isBlank(conversationIdOfMessage)) {
                IConversationObservable conversationObservable = messagingManager.listener;
                if (conversationObservable != null) {
                    conversationObservable.onMessageDeleted(conversationIdOfMessage, baseMessage, messagePosition);
                }
            }
            Set objectsForMessageObservers = messagingManager.getObservers(conversationIdOfMessage, baseMessage.getId());
            if (objectsForMessageObservers != null) {
                for (IConversationObservable conversationObservable2 : (Set<IConversationObservable>) objectsForMessageObservers) {
                    conversationObservable2.onMessageDeleted(conversationIdOfMessage, baseMessage, messagePosition);
                }
            }
        }
    }

    @Override
    public final void onError(Exception exc) {
        STWOperationCallback sTWOperationCallback = this.callback;
        if (sTWOperationCallback != null) {
            // Code 6 carries the exception's message text as given.
            sTWOperationCallback.onError(new MessagingError(6, exc.getMessage()));
        }
    }
}
