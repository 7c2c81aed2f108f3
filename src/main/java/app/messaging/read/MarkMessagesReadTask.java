package app.messaging.read;

import app.task.AsyncTaskBase;
import app.di.PreferenceStore;
import app.messaging2.ResultLogger;
import app.media.CommonUtil;
import app.sip.RequestContext;
import app.sip.request.ReadMessagesRequest;
import app.timer.TaskExecutor;
import app.webchat.DrmHelper;
import core.CoreConfig;
import core.SdkEnvironment;

import account.response.ResponseResolver;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.messaging.MessagingError;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem;
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider;
import com.dormeren.smartms.lib.core.data.provider.VoipSessionProvider;
import com.dormeren.smartms.lib.core.service.SmartMSSender;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks the given messages and their voip sessions as read, and notifies other devices that they 
 * are read.
 *
 */
public final class MarkMessagesReadTask extends AsyncTaskBase {

    public final Context context;
    public final ArrayList<BaseMessage> messages;
    public final STWOperationCallback callback;

    /**
     * This task consists in updating the status of messages as read.
     *
     * @param context {@link Context}
     * @param callback {@link STWOperationCallback}
     */
    public MarkMessagesReadTask(final Context context,
                                final List<BaseMessage> messages,
                                final STWOperationCallback callback) {
        super(null, null, 1);
        // The task works on a copy, so later changes by the caller to its list do not affect the
        // loop below.
        this.messages = CommonUtil.copyList(messages);
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final Object doInBackground(final Object params) {
        final ContentValues messagesValues = new ContentValues();
        messagesValues.put("read", 1);

        final ContentValues voipValues = new ContentValues();
        voipValues.put("read", 1);

        // Init lists to get the read message infos for later notifying other devices.
        ArrayList<String> voipSessionIds = null;
        ArrayList<String> messageUuids = null;

        List<VoipSessionItem> voipSessions;

        // Set messages as read and get their UUIDs.
        for (final BaseMessage message : this.messages) {
            // Null entries are skipped, so a list that holds only nulls ends in the no-unread
            // error path.
            if (message == null) {
                // If there's an empty message, continue.
                continue;
            }

            // Check message type.
            if (message.getMessageType() == 2) {
                // If the message is of type 2, add its uuid to the uuids list.
                if (messageUuids == null) {
                    messageUuids = new ArrayList<String>();
                }
                // Each UUID is recorded even if the message was already read, because nothing here
                // checks its read state.
                messageUuids.add(message.getUuid());
                MessageDataProvider.getInstance()
                        .updateMessage(this.context, message, messagesValues, true);
            } else if (message.getMessageType() == 15) {
                // If the message is an voip message, get its corresponding voip sessions, add
                // their IDs to the sessions IDs list and update each voip session status.
                voipSessions = VoipSessionProvider.getInstance()
                        .getVoipSessionByVoipMessageId(message.getId());
                // A type 15 message with no linked sessions adds no id and updates nothing, so it
                // alone cannot count as unread.
                if (!CommonUtil.isNotEmpty(voipSessions)) {
                    // If the current voip message doesn't have any voip session linked, continue.
                    continue;
                }
                // Loop on the message corresponding voip sessions and update status to read.
                for (final VoipSessionItem session : voipSessions) {
                    if (session != null) {
                        if (voipSessionIds == null) {
                            voipSessionIds = new ArrayList<String>();
                        }
                        voipSessionIds.add(session.getSessionId());
                        VoipSessionProvider.getInstance()
                                .updateVoipSession(this.context, session, voipValues);
                    }
                }
            }
        }

        // Check existence of unread message and existence of unread
        // voip session
        if (CommonUtil.isNotEmpty(messageUuids) || CommonUtil.isNotEmpty(voipSessionIds)) {
            // Notify other devices that the current unread messages are read, if the
            // synchronization with other devices is enabled, and return success.
            DrmHelper.getInstance();
            final CoreConfig config = SdkEnvironment.sdkState;
            // Other devices are notified only when the preference is enabled, and it defaults to
            // false.
            if (PreferenceStore.getPreferences(config.context).getBoolean("SynchronizeWithOtherDevices", false)) {
                final ReadMessagesRequest request = new ReadMessagesRequest(config.context, messageUuids,
                        voipSessionIds);
                final RequestContext requestContext = new RequestContext(request, new ResultLogger(3),
                        new ResponseResolver(25));
                SmartMSSender.getInstance().sendNetMessage(requestContext, null);
            }
            if (CommonUtil.isNotEmpty(messageUuids)) {
                DrmHelper.getInstance();
                DrmHelper.sendSeenSync(messageUuids);
            }

            // Any non-null value makes onPostExecute call onSuccess.
            return "success";
        } else if (this.callback != null) {
            // Return an error message if no unread message and no unread voip session 
            // found and callback exists. Otherwise, there's nothing to do.
            TaskExecutor.post(new NoUnreadRunnable(this));
        }

        // Return null
        return null;
    }

    @Override
    public final void onException(final Exception exception) {
        if (this.callback != null) {
            this.callback.onError(new MessagingError(8,
                    exception.getMessage()));
        }
    }

    @Override
    public final void onPostExecute(final Object message) {
        if (message != null && this.callback != null) {
            this.callback.onSuccess();
        }
    }
}
