package database.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.util.Pair;

import account.AccountManager;
import account.response.MessageReceiveModel;
import app.media.StringUtil;
import app.messaging3.ExtraParser;

import com.dormeren.smartms.lib.core.data.item.ServiceMessage;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider;
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider;
import com.dormeren.smartms.lib.logger.Logger;

/**
 * Builds and stores the service message of an incoming group message request (the web-chat receive
 * path, MessageFacadeReceiveTask), under the name its callers give it.
 *
 * A request that carries a previous group name renames the conversation: the notice is the app's
 * rename notice (type 23 with the old and new names in its extra, as ThreadTask and
 * ChangeGroupNameSuccess store it for a rename made here) and the thread takes the new name after
 * the notice is stored. Any other request is the "you were added" notice of the given message type
 * (12, MESSAGE_TYPE_SERVICE_SUBSCRIBER_ADDED_ME_TO_GROUP, at both call sites), with the current user
 * as the impacted number.
 *
 * The notice is received: box type 1 (4 when built as outgoing), both dates the request timestamp,
 * the sender the request's from number, already read. It goes to the thread of the request's group
 * id (or, failing that, of its thread uuid); with no such thread nothing is stored and null is
 * returned.
 */
public final class OperationalStatusStore {
    private final Context context;
    private final MessageReceiveModel model;
    private final boolean outgoing;
    private final int messageType;

    public OperationalStatusStore(Context context, MessageReceiveModel model, boolean outgoing, int messageType) {
        this.context = context;
        this.model = model;
        this.outgoing = outgoing;
        this.messageType = messageType;
    }

    /**
     * Stores the notice and returns it, or null when no thread stands for the request or the insert
     * failed. hidden is the stored message's hidden flag.
     */
    public ServiceMessage buildServiceMessage(boolean hidden) {
        ThreadItem thread = null;
        if (!StringUtil.isBlank(model.groupId)) {
            thread = ThreadDataProvider.getInstance().getThreadByGroupId(model.groupId);
        }
        if (thread == null && !StringUtil.isBlank(model.threadId)) {
            thread = ThreadDataProvider.getInstance().getThreadByUuid(model.threadId);
        }
        if (thread == null) {
            Logger.w(Pair.create("OperationalStatusStore", "buildServiceMessage"), "WebChat| |SIP|SIP_REQUEST", "thread is null");
            return null;
        }

        boolean rename = !StringUtil.isBlank(model.previousGroupName);
        ServiceMessage message = new ServiceMessage();
        message._setThreadId(thread.getId());
        message._setGroupId(thread.getGroupId() != null ? thread.getGroupId() : model.groupId);
        message._setLocalDate(model.timestamp);
        message._setServerDate(model.timestamp);
        message._setBoxType(outgoing ? 4 : 1);
        message._setRead(true);
        message._setHidden(hidden);
        message._setSenderNumber(model.fromNumber);
        if (rename) {
            message._setMessageType(23);
            message._setExtra(ExtraParser.INSTANCE.constructServiceMessageExtraWithConvNameChanged(model.previousGroupName, model.groupName));
        } else {
            message._setMessageType(messageType);
            message._setImpactedUserNumber(AccountManager.INSTANCE.getUserName(context));
        }

        long id = MessageDataProvider.getInstance().addMessage(context, message);
        Logger.d(Pair.create("OperationalStatusStore", "buildServiceMessage"), "WebChat| |SIP|SIP_REQUEST",
                "service message type " + (rename ? 23 : messageType) + " stored, messageId = " + id);
        if (id <= 0L) {
            return null;
        }
        if (rename) {
            // The name changes only after the notice is stored, so the extra keeps the old name.
            ContentValues values = new ContentValues();
            values.put("group_name", model.groupName);
            ThreadDataProvider.getInstance().updateThread(context, thread, values);
        }
        return message;
    }
}
