/*
 * Runs one of two thread-related jobs in the background, chosen by which constructor set mode.
 * Mode 0 takes a message id and marks its audio clip as played, sending the played clip's uuid to
 * the server only when the SynchronizeWithOtherDevices preference is on. Mode 1 takes a thread and
 * a new group name, renames the thread locally and, if the thread holds counted messages, sends a
 * service message announcing the change. target holds the message id string in mode 0 and the
 * ThreadItem in mode 1, and doInBackground casts it to match.
 */
package app.messaging.read;

import app.task.AsyncTaskBase;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;


import database.DatabaseProvider;
import app.di.PreferenceStore;
import app.media.CommonUtil;
import app.media.StringUtil;
import app.messaging2.GroupRenameSendCallback;
import app.messaging3.ExtraParser;
import app.sip.RequestContext;
import app.sip.request.PlayedAudioClipsRequest;
import database.QueryBuilder;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.timer.TaskExecutor;
import app.webchat.DrmHelper;
import app.webchat.SyncPlayedClipsCallback;
import account.AccountManager;
import account.response.ResponseResolver;
import core.CoreConfig;
import core.SdkEnvironment;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.AudioClipAttachment;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;
import com.dormeren.smartms.lib.core.data.item.ServiceMessage;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider;
import com.dormeren.smartms.lib.core.service.SmartMSSender;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class ThreadTask extends AsyncTaskBase {
    public final Object target;
    public final Context context;
    /**
     * The message-id constructor sets 0 and the rename constructor sets 1; any value other than 0
     * takes the rename branch.
     */
    public final int mode;
    public final STWOperationCallback callback;

    public ThreadTask(final Context context, final ThreadItem target, final String newGroupName, final STWOperationCallback callback) {
        // In mode 1, doInBackground casts its argument to String and uses it as the new name, the
        // value passed here.
        super(null, newGroupName, 1);
        mode = 1;
        this.context = context;
        this.target = target;
        this.callback = callback;
    }

    public ThreadTask(final Context context, final String messageId, final STWOperationCallback callback) {
        super(null, null, 1);
        mode = 0;
        this.context = context;
        this.target = messageId;
        this.callback = callback;
    }

    @Override
    public final Object doInBackground(final Object o) {
        switch(this.mode)
        {
            case 0: {
                final BaseMessage message = STWMessagingManager.getInstance().getMessageById(context, (String) target);
                if (message == null) {
                    // Check if callback is not null
                    if (callback != null) {
                        // The not-found runnable is posted only when a callback exists, and in
                        // either case the task stops here.
                        TaskExecutor.post(new MessageNotFoundRunnable(this));
                    } // No callback specified
                    return null;
                }
                // Precondition: the message is an MgmMessage whose attachment is an
                // AudioClipAttachment; any other type makes these casts throw ClassCastException.
                final AudioClipAttachment attachment = (AudioClipAttachment) AttachmentDataProvider.getInstance().getAttachmentById(((MgmMessage) message).getAttachmentId());
                final ContentValues contentValues = new ContentValues();
                final JSONObject object = new JSONObject();

                try {
                    // wasPlayed is stored as the string "true", not as a JSON boolean. A
                    // JSONException is ignored, and the object is written with whatever keys were
                    // added before it.
                    object.put("wasPlayed", String.valueOf(true));
                    object.put("duration", attachment.getDuration());
                } catch (final JSONException unused) {
                }

                // The attachment's extra column is set to this two-key object as a whole.
                contentValues.put("extra", object.toString());
                AttachmentDataProvider.getInstance().updateAttachment(context, attachment, contentValues);
                final ArrayList playedAudioClipUuids = new ArrayList();
                playedAudioClipUuids.add(message.getUuid());
                DrmHelper.getInstance().getClass();
                final CoreConfig coreConfig = SdkEnvironment.sdkState;
                // The preference defaults to false. Without it, the played state stays local and
                // the callback is never passed on in this mode.
                if (PreferenceStore.getPreferences(coreConfig.context).getBoolean("SynchronizeWithOtherDevices", false)) {
                    SmartMSSender.getInstance().sendNetMessage(new RequestContext(new PlayedAudioClipsRequest(coreConfig.context, playedAudioClipUuids), new SyncPlayedClipsCallback(callback), new ResponseResolver(3)), null);
                }
                return null;
            }

            default:
            {
                String newGroupName = (String) o;
                ThreadItem target = (ThreadItem) this.target;
                // The old name is read before the update so that the service message can carry
                // both names.
                String oldGroupName = target.getGroupName();

                ContentValues contentValues = PreferenceStore.contentValuesOf("group_name", newGroupName);
                ThreadDataProvider.getInstance().updateThread(context, target, contentValues);

                String id = target.getId();
                int countMessages = 0;
                // A blank thread id leaves the count at 0, so the thread is renamed locally but no
                // message is sent.
                if (!StringUtil.isBlank(id)) {
                    SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
                    String[] selectionArgs = {id};
                    String[] columns = {" COUNT(_id) "};
                    QueryBuilder queryBuilder = DatabaseProvider.newQueryBuilder("messages");
                    queryBuilder.distinct = true;
                    queryBuilder.columns = columns;
                    // Counts the thread's messages whose box type is not 3. For example, two
                    // messages of box type 1 plus one of box type 3 give a count of 2.
                    queryBuilder.selection = "ref_thread_id = ?  and box_type <> 3";
                    queryBuilder.selectionArgs = selectionArgs;
                    Cursor cursor = database.query(queryBuilder.create());
                    if (cursor != null) {
                        // COUNT yields a single row, and its first column holds the count.
                        if (cursor.moveToNext()) {
                            countMessages = cursor.getInt(0);
                        }
                        cursor.close();
                    }
                    Logger.d(Pair.create("LocalMessageDao", "queryCountMessagesIncludingHiddenInThread"),
                            "MESSAGE|MESSAGE_DB_OPERATION",
                            "count of messages = " + countMessages + ", in thread with id= " + id);
                }

                // Only a thread with at least one counted message gets the rename announced; for
                // an empty thread only the local name changes.
                if (countMessages > 0) {
                    ArrayList recipientUuids = StringUtil.splitToList(target.getRecipientIds(), " ");
                    ArrayList recipients = PhoneDataProvider.getInstance().getOrCreatePhonesByNumbers(context, recipientUuids);
                    ArrayList groupContacts = CommonUtil.getContactItems(context, target.getGroupContactIds());

                    String uuid = UUID.randomUUID().toString();
                    String date = String.valueOf(System.currentTimeMillis());

                    ServiceMessage message = new ServiceMessage();
                    message._setGroupId(target.getGroupId());
                    message._setUuid(uuid);
                    message._setBoxType(4);
                    message._setLocalDate(date);
                    message._setServerDate(date);
                    message._setRead(true);
                    message._setMessageType(23);
                    message._setThreadId(target.getId());
                    message._setSenderNumber(AccountManager.INSTANCE.getUserName(context));
                    message._setExtra(ExtraParser.INSTANCE.constructServiceMessageExtraWithConvNameChanged(oldGroupName, newGroupName));

                    // The recipients and group contacts resolved above are the addressees, and
                    // GroupRenameSendCallback receives this task for the send result.
                    SmartMSSender.getInstance().sendMessage(recipients, groupContacts, message, false, null, null, new GroupRenameSendCallback(this));
                }
                return null;
            }
        }
    }
}
