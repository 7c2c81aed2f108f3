package app.messaging.read;

import app.task.AsyncTaskBase;
import app.dispatch3.SwitchRunnable;
import app.di.PreferenceStore;
import app.messaging2.ResultLogger;
import app.media.CommonUtil;
import app.media.StringUtil;
import database.DatabaseProvider;
import app.sip.RequestContext;
import app.sip.request.ReadMessagesRequest;
import database.QueryBuilder;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.timer.TaskExecutor;
import app.webchat.DrmHelper;
import core.CoreConfig;
import core.SdkEnvironment;

import account.response.ResponseResolver;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.messaging.MessagingError;
import com.dormeren.smartms.lib.core.api.messaging.ProviderAccess;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider;
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider;
import com.dormeren.smartms.lib.core.data.provider.VoipSessionProvider;
import com.dormeren.smartms.lib.core.service.SmartMSSender;
import com.dormeren.smartms.lib.logger.Logger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks the messages of a given thread as read, and
 * notifies other devices that they are read.
 *
 */
public final class MarkThreadMessagesReadTask extends AsyncTaskBase {

    public final Context context;
    public final ThreadItem thread;
    public final STWOperationCallback callback;

    /**
     * This task consists in settings messages in a thread as read.
     *
     * @param context {@link Context}
     * @param thread {@link ThreadItem} to be marked as read.
     * @param callback {@link STWOperationCallback}
     */
    public MarkThreadMessagesReadTask(final Context context,
                                      final ThreadItem thread,
                                      final STWOperationCallback callback) {
        // Both results are collected before any row is updated, so the notification to other
        // devices can list exactly the items that were unread when the task ran.
        super(null, null, 1);
        this.thread = thread;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final Object doInBackground(final Object params) {
        // query unread messages UUIDs for later notifying other devices.
        MessageDataProvider.getInstance();
        final String threadId = this.thread.getId();
        final SupportSQLiteDatabase messageDatabase = ProviderAccess.getProvider();
        ArrayList<String> messageUuids = null;
        if (StringUtil.isBlank(threadId)) {
            Logger.w(Pair.create("LocalMessageDao", "queryUnreadMessageUUIDByThreadId"), "MESSAGE|MESSAGE_DB_OPERATION",
                    "could not retrieve thread with empty threadID");
        } else {
            final QueryBuilder queryBuilder = DatabaseProvider.queryBuilder("messages");
            queryBuilder.distinct = true;
            queryBuilder.columns = new String[]{"uuid"};
            // Only rows of type 2 in box 1 that are not hidden and not yet read are collected;
            // other messages in the thread are marked read below but never sent to other devices.
            queryBuilder.selection = "message_type = 2 AND box_type = 1 AND hidden = 0 AND read = 0 AND ref_thread_id = ?";
            queryBuilder.selectionArgs = new String[]{threadId};
            final Cursor cursor = messageDatabase.query(queryBuilder.build());
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The list stays null until a row is found, so an empty result and a blank
                    // thread id both leave it null for the emptiness check below.
                    if (messageUuids == null) {
                        messageUuids = new ArrayList<>();
                    }
                    messageUuids.add(cursor.getString(cursor.getColumnIndex("uuid")));
                }
                cursor.close();
            }
        }

        // query unread voip sessions IDs for later notifying other devices.
        VoipSessionProvider.getInstance();
        final String voipThreadId = this.thread.getId();
        ArrayList<String> voipSessionIds = null;
        // A blank thread id skips the query and leaves the session list null, so only the message
        // result can drive the notification.
        if (StringUtil.isBlank(voipThreadId)) {
            Logger.w(Pair.create("VoipSessionDao", "queryUnreadVoipSessionIdsByThreadId"), "VOIP|VOIP_DB_OPERATION",
                    "could not retreive thread with empty threadID");
        } else {
            final SupportSQLiteDatabase voipDatabase = ProviderAccess.getProvider();
            final QueryBuilder queryBuilder = DatabaseProvider.queryBuilder("voip_session");
            queryBuilder.columns = new String[]{"session_id"};
            queryBuilder.selection = "read = 0 AND ref_thread_id =?";
            queryBuilder.selectionArgs = new String[]{voipThreadId};
            final Cursor cursor = voipDatabase.query(queryBuilder.build());
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (voipSessionIds == null) {
                        voipSessionIds = new ArrayList<>();
                    }
                    voipSessionIds.add(cursor.getString(cursor.getColumnIndex("session_id")));
                }
                cursor.close();
            }
        }

        // Check existence of unread messages or unread voip sessions.
        if (CommonUtil.isNotEmpty(messageUuids) || CommonUtil.isNotEmpty(voipSessionIds)) {
            // Notify other devices that unread messages are read, if unread messages
            // and/or voip sessions exist and the 'synchronize with other devices is enabled'.
            DrmHelper.getInstance();
            final CoreConfig config = SdkEnvironment.sdkState;
            // The read request goes out only when the SynchronizeWithOtherDevices preference is
            // true, and it defaults to false when the preference is unset. Local state is marked
            // read either way.
            if (PreferenceStore.getPreferences(config.context).getBoolean("SynchronizeWithOtherDevices", false)) {
                // Either list may be null here when only the other kind of item was found.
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

            // Set all messages as read for a thread id.
            MessageDataProvider.getInstance().updateMessagesAsReadByThreadId(context,
                    this.thread.getId());
            // Any non-null result makes onPostExecute report success.
            return "success";
        } else if (this.callback != null) {
            // Return an error message if no unread message and voip session found and
            // callback exists. Otherwise no message or Voip session for this thread, so
            // there's nothing to do.
            if (this.thread.hasMoreMessages() == 0) {
                // If there is no more messages for this thread update the unread count number
                // to 0 instead of querying all messages and set them read.
                final ContentValues values = new ContentValues();
                values.put("unread_count", 0);
                values.put("unread_mgm_count", 0);
                ThreadDataProvider.getInstance().updateThread(this.context, this.thread, values);
            }
            // Failure is reported from a posted runnable because doInBackground returns null here,
            // and onPostExecute calls the callback only for a non-null result.
            TaskExecutor.post(new SwitchRunnable(this, 26));
        }

        // Null means either the no-unread path or a missing callback, and in both cases
        // onPostExecute stays silent.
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
    public final void onPostExecute(final Object sdkResult) {
        if (sdkResult != null && this.callback != null) {
            this.callback.onSuccess();
        }
    }
}
