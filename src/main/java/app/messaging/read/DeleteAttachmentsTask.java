/*
 * Deletes the messages that own a list of attachment ids. For each id, doInBackground fetches the
 * owning message and skips the id if there is none. A message of class instance type 2 is deleted
 * directly. For a type 1 MgmMessage, all local messages with its uuid are removed, its status is
 * reported through DrmHelper, and its attachment is deleted or cancelled on the server.
 * onPostExecute calls onSuccess whenever a callback exists, even though doInBackground returns
 * null, and exceptions reach onFailure with code 13.
 */
package app.messaging.read;

import app.task.AsyncTaskBase;
import android.content.Context;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.messaging.MessagingError;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider;
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.contacts.LocalDao;
import app.media.CommonUtil;
import app.messaging3.MessagingManager;
import app.webchat.DrmHelper;

public final class DeleteAttachmentsTask extends AsyncTaskBase {
    public final ArrayList attachmentIds;
    public final Context context;
    public final STWOperationCallback callback;

    public DeleteAttachmentsTask(final Context context, final List attachmentIds, final STWOperationCallback callback) {
        super(null, null, 1);
        this.context = context;
        this.attachmentIds = CommonUtil.copyList(attachmentIds);
        this.callback = callback;
    }

    @Override
    public final Object doInBackground(Object o) {
        Iterator iterator = attachmentIds.iterator();

        while (iterator.hasNext()) {
            String attachmentId = (String) iterator.next();
            BaseMessage message = STWMessagingManager.getInstance().getMessageByAttachmentId(context, attachmentId);
            if (message != null) {
                // Only class instance types 2 and 1 are handled; a message of any other type is
                // skipped.
                if (message.getClassInstanceType() == 2) {
                    MessageDataProvider.getInstance().deleteMessage(context, message);
                } else if (message.getClassInstanceType() == 1) {
                    // The attachment is read before the local messages are deleted, so its status
                    // and server id are taken first.
                    BaseAttachment attachment = AttachmentDataProvider.getInstance().getAttachmentById(((MgmMessage) message).getAttachmentId());
                    MessageDataProvider.getInstance().deleteMessages(context, LocalDao.queryMessagesByUuid(message.getUuid(), new int[]{2}));

                    DrmHelper.getInstance().getClass();
                    DrmHelper.notifyStatus((MgmMessage) message);

                    // No server request is made when the attachment is missing or is in status 5.
                    if (attachment != null && attachment.getAttachmentStatus() != 5) {
                        // Box type 1 sends a delete request, and any other box type sends a cancel
                        // request for the same server id.
                        if (((MgmMessage) message).getBoxType() == 1) {
                            MessagingManager.INSTANCE.getClass();
                            MessagingManager.sendDeleteAttachmentRequest(attachment.getServerId());
                        } else {
                            MessagingManager.INSTANCE.getClass();
                            MessagingManager.sendCancelAttachmentRequest(context, attachment.getServerId());
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object o) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public final void onFailure(Exception exception) {
        if (callback != null) {
            callback.onError(new MessagingError(13, exception.getMessage()));
        }
    }
}
