/*
 * Removes MGM messages whose attachment rows have no original_path. doInBackground joins messages
 * with attachments and keeps the rows whose message_type is 2 as MgmMessage items. For each item
 * of class instance type 1 it deletes the local copies, reports the status through DrmHelper and
 * asks the server to delete the attachment when a server id is known. Returning "success" is what
 * lets onPostExecute call onSuccess, and exceptions go to onFailure with code 13.
 */
package app.messaging.read;

import app.task.AsyncTaskBase;
import android.content.Context;
import android.database.Cursor;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.messaging.MessagingError;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider;
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider;

import java.util.ArrayList;
import java.util.regex.Pattern;

import database.DatabaseProvider;
import database.QueryBuilder;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.contacts.LocalDao;
import app.media.StringUtil;
import app.messaging3.MessagingManager;
import app.timer.TaskExecutor;
import app.webchat.DrmHelper;

public final class AttachmentSyncTask extends AsyncTaskBase {
    public final Context context;
    public final STWOperationCallback callback;

    public AttachmentSyncTask(final Context context, final STWOperationCallback callback) {
        super(null, null, 1);
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final Object doInBackground(final Object unused) {
        SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
        QueryBuilder queryBuilder = DatabaseProvider.newQueryBuilder("messages , attachments");
        queryBuilder.distinct = true;
        queryBuilder.columns = LocalDao.messageColumns;
        // Matches each message to its own attachment and keeps only attachments whose type is not
        // 4 and whose original_path is null. DISTINCT drops repeated joined rows.
        queryBuilder.selection = "messages.ref_attachment_id = attachments.attachment_id AND type <> 4 AND original_path is null";
        queryBuilder.selectionArgs = null;
        Cursor cursor = database.query(queryBuilder.create());

        ArrayList<BaseMessage> pendingAttachments;
        if (cursor == null) {
            pendingAttachments = null;
        } else {
            int columnIndex = cursor.getColumnIndex("message_type");
            pendingAttachments = new ArrayList<>();
            while (cursor.moveToNext()) {
                if (cursor.getInt(columnIndex) == 2) {
                    pendingAttachments.add(new MgmMessage(cursor));
                }
            }
            cursor.close();
        }

        // Check if callback is not null
        if (pendingAttachments == null && callback != null) {
            TaskExecutor.post(new NoPendingAttachmentNotifier(this));
        }
        for (BaseMessage message : pendingAttachments) {
            if (message.getClassInstanceType() == 1) {
                MgmMessage messages = (MgmMessage) message;
                BaseAttachment attachment =  null;
                String serverId = null;

                // The attachment is looked up only for a non-blank attachment id. If either check
                // fails, serverId stays null and the server delete further down is skipped.
                if (!StringUtil.isBlank(messages.getAttachmentId()) && (attachment = AttachmentDataProvider.getInstance().getAttachmentById(messages.getAttachmentId())) != null) {
                    serverId = attachment.getServerId();
                }
                // Deletes all local messages that share this uuid, filtered by the value 2, not
                // only the row read from the cursor.
                ArrayList messageByUuid = LocalDao.queryMessagesByUuid(message.getUuid(), new int[]{2});
                MessageDataProvider.getInstance().deleteMessages(context, messageByUuid);

                if (message.getClassInstanceType() == 1) {
                    DrmHelper.getInstance().getClass();
                    DrmHelper.notifyStatus(messages);

                    if (!StringUtil.isBlank(serverId)) {
                        MessagingManager.INSTANCE.getClass();
                        MessagingManager.sendDeleteAttachmentRequest(serverId);
                    }
                }
            }
        }
        return "success";
    }

    @Override
    public final void onPostExecute(final Object o) {
        // Check if callback is not null
        if (o != null && callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public final void onFailure(final Exception e) {
        // Check if callback is not null
        if (callback != null) {
            callback.onError(new MessagingError(13, e.getMessage()));
        }
    }
}
