/*
 * Applies one kind of incoming server message to local data, with the kind fixed by the integer
 * code given at construction. doLogic passes the header and body maps to handleMessage, which
 * branches on the code. Each branch reads fields from the maps and updates, deletes or only looks
 * up message, attachment or process rows through singleton providers. Each branch also stores an
 * id in processId as a side effect. getNotificationTag later pairs a per-code number with that
 * processId, so it only carries an id after handleMessage has run. showSilentMessageNotifications
 * decides from two header flags, independently of the body.
 */
package app.messaging.tasks;

import app.contacts.LocalDao;

import app.media.DateUtil;
import app.media.FileUtils;
import app.media.StringUtil;

import app.mybusiness.MyBusinessManager;
import com.dormeren.smartms.lib.core.internal_ktx.mybusiness.ProcessManager;

import app.process.ProcessItemTask;
import app.process.ProcessListenerRegistry;

import app.storage2.AppStorage;

import app.timer.TaskExecutor;

import app.util6.ActivityHelper;

import app.mybusiness.helper.MyBusinessFileStorage;

import com.google.gson.JsonObject;
import app.json.JsonSerializer;

import database.QueryBuilder;
import androidx.sqlite.db.SupportSQLiteDatabase;

import database.DatabaseProvider;

import app.task.BaseTask;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.mybusiness.OnProcessUpdateListener;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessRead;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.GifAttachment;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;
import com.dormeren.smartms.lib.core.data.item.VideoAttachment;
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider;
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider;
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider;
import com.dormeren.smartms.lib.core.data.provider.NotificationHelper;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.core.service.receiver.ProcessDueDateAlarmReceiver;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * The final taskType selects the behaviour of all three overridden methods; codes 0 to 14 have
 * their own handling and any other code falls through to the removal handling.
 */
public final class ProcessReceiveTask extends BaseTask {
    /**
     * Written by handleMessage and read by getNotificationTag. What it holds depends on the code:
     * a message's local id for code 0, a template id for 5, a header process id for 10, a
     * last-repeat process id for 12, and the body's ProcessId for most others. Code 9 sets it to
     * "" when the ownership change is rejected. It stays null if a branch returns before assigning
     * it.
     */
    public String processId;
    public final int taskType;

    /**
     * The context goes to BaseTask; handleMessage later reads it back as this.context and casts it
     * to an Android Context for provider calls.
     */
    public ProcessReceiveTask(Context context, int type) {
        super(context);
        this.taskType = type;
    }

    @Override
    public final boolean showSilentMessageNotifications(Map headers) {
        switch (taskType) {
            case 0:
                boolean messagesWaiting0 = Boolean.parseBoolean((String) headers.get("messageswaiting"));
                boolean isWebChatActive0 = Boolean.parseBoolean((String) headers.get("iswebchatactive"));
                return !messagesWaiting0 && !isWebChatActive0;
            case 1:
                boolean messagesWaiting = Boolean.parseBoolean((String) headers.get("messageswaiting"));
                boolean isWebChatActive = Boolean.parseBoolean((String) headers.get("iswebchatactive"));
                return !messagesWaiting && !isWebChatActive;
            case 2:
                boolean messagesWaiting2 = Boolean.parseBoolean((String) headers.get("messageswaiting"));
                boolean isWebChatActive2 = Boolean.parseBoolean((String) headers.get("iswebchatactive"));
                return !messagesWaiting2 && !isWebChatActive2;
            case 3:
                boolean messagesWaiting3 = Boolean.parseBoolean((String) headers.get("messageswaiting"));
                boolean isWebChatActive3 = Boolean.parseBoolean((String) headers.get("iswebchatactive"));
                return !messagesWaiting3 && !isWebChatActive3;
            case 4:
                boolean messagesWaiting4 = Boolean.parseBoolean((String) headers.get("messageswaiting"));
                boolean isWebChatActive4 = Boolean.parseBoolean((String) headers.get("iswebchatactive"));
                return !messagesWaiting4 && !isWebChatActive4;
            case 5:
            case 10:
            case 13:
                return Boolean.FALSE.booleanValue();
            case 6:
                boolean messagesWaiting5 = Boolean.parseBoolean((String) headers.get("messageswaiting"));
                boolean isWebChatActive5 = Boolean.parseBoolean((String) headers.get("iswebchatactive"));
                return !messagesWaiting5 && !isWebChatActive5;
            case 7:
                boolean messagesWaiting6 = Boolean.parseBoolean((String) headers.get("messageswaiting"));
                boolean isWebChatActive6 = Boolean.parseBoolean((String) headers.get("iswebchatactive"));
                return !messagesWaiting6 && !isWebChatActive6;
            case 8:
                boolean messagesWaiting7 = Boolean.parseBoolean((String) headers.get("messageswaiting"));
                boolean isWebChatActive7 = Boolean.parseBoolean((String) headers.get("iswebchatactive"));
                return !messagesWaiting7 && !isWebChatActive7;
            case 9:
                boolean messagesWaiting8 = Boolean.parseBoolean((String) headers.get("messageswaiting"));
                boolean isWebChatActive8 = Boolean.parseBoolean((String) headers.get("iswebchatactive"));
                return !messagesWaiting8 && !isWebChatActive8;
            case 11:
                boolean messagesWaiting9 = Boolean.parseBoolean((String) headers.get("messageswaiting"));
                boolean isWebChatActive9 = Boolean.parseBoolean((String) headers.get("iswebchatactive"));
                return !messagesWaiting9 && !isWebChatActive9;
            case 12:
                boolean messagesWaiting10 = Boolean.parseBoolean((String) headers.get("messageswaiting"));
                boolean isWebChatActive10 = Boolean.parseBoolean((String) headers.get("iswebchatactive"));
                return !messagesWaiting10 && !isWebChatActive10;
            case 14:
                boolean messagesWaiting11 = Boolean.parseBoolean((String) headers.get("messageswaiting"));
                boolean isWebChatActive11 = Boolean.parseBoolean((String) headers.get("iswebchatactive"));
                return !messagesWaiting11 && !isWebChatActive11;
            default:
                return Boolean.FALSE.booleanValue();
        }
    }

    @Override
    public final Object doLogic(Map header, Map body, Continuation completion) {
        handleMessage(header, body);
        return Unit.INSTANCE;
    }

    /**
     * The codes are tested in order from 0 to 14, and every matched branch returns. Only an
     * unmatched code reaches the removal handling at the end. body and headers are null-checked
     * only in the branches that check them; code 0 dereferences body with no check.
     */
    public final void handleMessage(Map headers, Map body) {
        // Code 0 updates a message after server-side filtering. It may replace the message text
        // and drop local copies of its attachment.
        if (taskType == 0) {
            long attachmentSize = 0L;
            Logger.d(Pair.create("FilterUpdateReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "Processing Filter update for the given message");
            String messageClientId = (String) body.get("MessageClientId");
            String attachmentId = (String) body.get("AttachmentId");
            String reason = (String) body.get("Reason");
            // The code casts the size to Double before taking longValue, so it expects the map to
            // hold the number as a Double. Example: 2048.0 becomes 2048L. Without the key the size
            // stays 0, and that 0 is written to the attachment row below.
            if (body.get("AttachmentSize") != null) {
                attachmentSize = ((Double) body.get("AttachmentSize")).longValue();
            }
            Logger.d(Pair.create("FilterUpdateReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "messageClientId = " + messageClientId + ", attachmentId = " + attachmentId + ", reason = " + reason);
            BaseMessage message = MessageDataProvider.getInstance().getMessageByUUID(messageClientId);
            if (message == null) {
                Logger.w(Pair.create("FilterUpdateReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "base message is null");
                return;
            }
            // For this code processId is the local message id, not a process UUID, so the
            // notification tag carries a message id.
            processId = message.getId();
            Context context = (Context) this.context;
            // The body text is replaced only when the Content key is present. This happens before
            // the attachment checks, so it still applies when no attachment is processed.
            if (body.containsKey("Content")) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("body", (String) body.get("Content"));
                MessageDataProvider.getInstance().updateMessage(context, message, contentValues, false);
            }
            // A blank AttachmentId ends processing after the optional text update, and no files
            // are touched.
            if (StringUtil.isBlank(attachmentId)) {
                return;
            }
            // The attachment row is found through the message's own attachment id, with the
            // message cast to MgmMessage. The AttachmentId from the body is only written later as
            // the row's server_id.
            BaseAttachment attachment = AttachmentDataProvider.getInstance().getAttachmentById(((MgmMessage) message).getAttachmentId());
            if (attachment == null) {
                Logger.w(Pair.create("FilterUpdateReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "baseAttachment is null");
                return;
            }
            Logger.w(Pair.create("FilterUpdateReceiveTask", "deleteRelatedAttachmentFiles"), "SIP|SIP_REQUEST", "delete all related attachment files");
            // The thumbnail is deleted unconditionally. The main file is deleted only when its
            // path is non-blank and lies inside app storage, so files the app does not own are
            // left on disk.
            FileUtils.deleteFileByPath(attachment.getThumbnailPath());
            String attachmentPath = attachment.getAttachmentPath();
            if (!StringUtil.isBlank(attachmentPath) && AppStorage.isInAppStorage(attachmentPath)) {
                FileUtils.deleteFileByPath(attachmentPath);
            }
            // Video (2) and GIF (10) attachments keep only their file name in "extra"
            if (attachment.getAttachmentType() == 2) {
                // Removes the video's large thumbnail first, then replaces the whole extra column
                // with a compact JSON object such as {"fileName":"clip.mp4"}.
                FileUtils.deleteFileByPath(((VideoAttachment) attachment).getBigThumbnail());
                JsonObject extra = new JsonObject();
                extra.addProperty("fileName", attachment.getFileName());
                ContentValues extraValues = new ContentValues();
                extraValues.put("extra", extra.toString());
                AttachmentDataProvider.getInstance().updateAttachment(context, attachment, extraValues);
            } else if (attachment.getAttachmentType() == 10) {
                // Same as the video case, but removes the GIF's low-resolution frame file before
                // replacing extra with the file name alone.
                FileUtils.deleteFileByPath(((GifAttachment) attachment).getLowGifFramePath());
                JsonObject extra = new JsonObject();
                extra.addProperty("fileName", attachment.getFileName());
                ContentValues extraValues = new ContentValues();
                extraValues.put("extra", extra.toString());
                AttachmentDataProvider.getInstance().updateAttachment(context, attachment, extraValues);
            }
            // This update runs for every attachment type that reaches here. It points the row at
            // the server copy: server_id takes the body's AttachmentId, the size is the value read
            // above (0 if absent), and both local path columns are nulled to match the deleted
            // files.
            ContentValues attachmentValues = new ContentValues();
            attachmentValues.put("server_id", attachmentId);
            attachmentValues.put("attachment_status", Integer.valueOf(0)); attachmentValues.put("transfer_type", Integer.valueOf(1));
            attachmentValues.put("attachment_size", Long.valueOf(attachmentSize));
            attachmentValues.putNull("original_path");
            attachmentValues.putNull("thumbnail_path");
            AttachmentDataProvider.getInstance().updateAttachment(context, attachment, attachmentValues);
            return;
        }
        // Code 1 only clears sync_in_progress, addressing the row by processId through
        // updateProcessById with no lookup first. A body without ProcessId passes null as the id.
        if (taskType == 1) {
            if (body == null) {
                Logger.w(Pair.create("ProcessCancelRepeatFailureReceiveTask", "doLogic"), "MY_BUSINESS_PROCESS", "body is null");
                return;
            }
            processId = (String) body.get("ProcessId");
            ContentValues contentValues = new ContentValues();
            contentValues.put("sync_in_progress", 0);
            NotificationHelper.getInstance().updateProcessById((Context) this.context, this.processId, contentValues);
            return;
        }
        // Code 2 clears repeat and sync_in_progress on the process itself, if it exists. It then
        // clears repeat on every process whose parent_process_id equals the same UUID, whether or
        // not the parent was found.
        if (taskType == 2) {
            if (body == null) {
                Logger.w(Pair.create("ProcessCancelRepeatSuccessReceiveTask", "doLogic"), "MY_BUSINESS_PROCESS", "body is null");
                return;
            }
            processId = (String) body.get("ProcessId");
            ProcessItem processItem = NotificationHelper.getInstance().getProcessByUuid(processId);
            if (processItem != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("repeat", 0);
                contentValues.put("sync_in_progress", 0);
                NotificationHelper.getInstance().updateProcess((Context) this.context, processItem, contentValues);
            }
            NotificationHelper helper = NotificationHelper.getInstance();
            String uuid = this.processId;
            ((LocalDao) helper.dao).getClass();
            // list stays null when the UUID is blank or no child rows match, so the child update
            // loop runs only when at least one child exists.
            List<ProcessItem> list = null;
            if (StringUtil.isBlank(uuid)) {
                Logger.d(Pair.create("LocalProcessDao", "queryAllProcessByParentProcessUUID"), "MY_BUSINESSDB_OPERATION", "ProcessUUID => ProcessUUID is empty or null");
            } else {
                // Queries the process table directly with a bound parameter rather than going
                // through the helper. Each cursor row becomes a ProcessItem, and the cursor is
                // closed after the last row.
                SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
                String[] selectionArgs = {uuid};
                QueryBuilder queryBuilder = DatabaseProvider.queryBuilder("process");
                queryBuilder.selection = "parent_process_id=?";
                queryBuilder.selectionArgs = selectionArgs;
                Cursor cursor = database.query(queryBuilder.build());
                while (cursor.moveToNext()) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(new ProcessItem(cursor));
                }
                cursor.close();
            }
            if (list != null) {
                for (ProcessItem childItem : list) {
                    // Children get only repeat set to 0; sync_in_progress is left as it is on
                    // them.
                    ContentValues childValues = new ContentValues();
                    childValues.put("repeat", 0);
                    NotificationHelper.getInstance().updateProcess((Context) this.context, childItem, childValues);
                }
                return;
            }
            return;
        }
        // Code 3 does the same as code 1: it clears sync_in_progress by id and makes no other
        // change.
        if (taskType == 3) {
            if (body == null) {
                Logger.w(Pair.create("ProcessCancelScheduleFailureReceiveTask", "doLogic"), "MY_BUSINESS_PROCESS", "body is null");
                return;
            }
            processId = (String) body.get("ProcessId");
            ContentValues contentValues = new ContentValues();
            contentValues.put("sync_in_progress", 0);
            NotificationHelper.getInstance().updateProcessById((Context) this.context, this.processId, contentValues);
            return;
        }
        // Code 4 deletes the local process when the UUID resolves to a row. An unknown UUID
        // changes nothing, but processId is still recorded for the tag.
        if (taskType == 4) {
            if (body == null) {
                Logger.w(Pair.create("ProcessCancelScheduleSuccessReceiveTask", "doLogic"), "MY_BUSINESS_PROCESS", "body is null");
                return;
            }
            processId = (String) body.get("ProcessId");
            ProcessItem processItem = NotificationHelper.getInstance().getProcessByUuid(processId);
            if (processItem != null) {
                NotificationHelper.getInstance().deleteProcess((Context) this.context, processItem);
                return;
            }
            return;
        }
        // Code 5 changes no data. It only records the header's templateid as processId, so the
        // notification tag can name the template. Header keys are read in lower case.
        if (taskType == 5) {
            if (headers == null) {
                Logger.w(Pair.create("ProcessDuplicateValuesFailureReceiveTask", "doLogic"), "MY_BUSINESS_PROCESS", "header is null");
                return;
            } else {
                processId = (String) headers.get("templateid");
                return;
            }
        }
        // Code 6 marks sync_last_repeat_read as 1 on the process if found. Code 7 below does the
        // same and also logs the UUID.
        if (taskType == 6) {
            if (body == null) {
                Logger.w(Pair.create("ProcessExtendRepeatFailureReceiveTask", "doLogic"), "MY_BUSINESS_PROCESS", "body is null");
                return;
            }
            processId = (String) body.get("ProcessId");
            ProcessItem processItem = NotificationHelper.getInstance().getProcessByUuid(processId);
            if (processItem != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("sync_last_repeat_read", 1);
                NotificationHelper.getInstance().updateProcess((Context) this.context, processItem, contentValues);
                return;
            }
            return;
        }
        if (taskType == 7) {
            if (body == null) {
                Logger.w(Pair.create("ProcessExtendRepeatSuccessReceiveTask", "doLogic"), "MY_BUSINESS_PROCESS", "body is null");
                return;
            }
            processId = (String) body.get("ProcessId");
            Logger.d(Pair.create("ProcessExtendRepeatSuccessReceiveTask", "doLogic"), "MY_BUSINESS_PROCESS", "Process UUID :" + processId);
            ProcessItem processItem = NotificationHelper.getInstance().getProcessByUuid(processId);
            if (processItem != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("sync_last_repeat_read", 1);
                NotificationHelper.getInstance().updateProcess((Context) this.context, processItem, contentValues);
                return;
            }
            return;
        }
        // Code 8 needs both maps. When the process exists, it drops local ownership by setting
        // i_own to 0 and clears the stored draft for the item's current draft version. That
        // version number is read from the in-memory item after the update call.
        if (taskType == 8) {
            if (body == null) {
                Logger.w(Pair.create("ProcessOwnerFailureReceiveTask", "doLogic"), "MY_BUSINESS_PROCESS", "body is null");
                return;
            }
            if (headers == null) {
                Logger.w(Pair.create("ProcessOwnerFailureReceiveTask", "doLogic"), "MY_BUSINESS_PROCESS", "header is null");
                return;
            }
            String messageType = (String) headers.get("messagetype");
            String serviceMessageType = (String) headers.get("servicemessagetype");
            Logger.d(Pair.create("ProcessOwnerFailureReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "MessageType : " + messageType);
            Logger.d(Pair.create("ProcessOwnerFailureReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "ServiceMessageType : " + serviceMessageType);
            String requestId = (String) headers.get("requestid");
            processId = (String) body.get("ProcessId");
            String action = (String) body.get("Action");
            String reason = (String) body.get("Reason");
            ProcessItem processItem = NotificationHelper.getInstance().getProcessByUuid(processId);
            // When the process is missing, only an error is logged and processId keeps the body
            // value for the tag.
            if (processItem != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("i_own", 0);
                NotificationHelper.getInstance().updateProcess((Context) this.context, processItem, contentValues);
                int currentDraftVersion = processItem.getCurrentDraftVersion();
                MyBusinessManager myBusinessManager = MyBusinessManager.getInstance();
                String processUUID = this.processId;
                myBusinessManager.getClass();
                MyBusinessFileStorage.clearDraftVersion(currentDraftVersion, processUUID);
                return;
            }
            Logger.e(Pair.create("ProcessOwnerFailureReceiveTask", "doLogic"), "SIP|SIP_REQUEST", " could not retrieve process in database");
            return;
        }
        // Code 9 confirms an ownership change. The action "request" takes ownership and "cancel"
        // gives it up. Every other action value reaches the common draft reset below with no
        // ownership columns set.
        if (taskType == 9) {
            if (body == null) {
                Logger.w(Pair.create("ProcessOwnerSuccessReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "body is null");
                return;
            }
            if (headers == null) {
                Logger.w(Pair.create("ProcessOwnerSuccessReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "header is null");
                return;
            }
            String messageType = (String) headers.get("messagetype");
            String serviceMessageType = (String) headers.get("servicemessagetype");
            Logger.d(Pair.create("ProcessOwnerSuccessReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "MessageType : " + messageType);
            Logger.d(Pair.create("ProcessOwnerSuccessReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "ServiceMessageType : " + serviceMessageType);
            String requestId = (String) headers.get("requestid");
            processId = (String) body.get("ProcessId");
            String serverDate = (String) body.get("ServerDate");
            String action = (String) body.get("Action");
            ProcessItem processItem = NotificationHelper.getInstance().getProcessByUuid(processId);
            if (processItem != null) {
                Context context = (Context) this.context;
                PhoneItem phone = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context);
                ContentValues contentValues = new ContentValues();
                if ("request".equals(action)) {
                    // A take confirmation for a process already owned locally is rejected.
                    // processId is blanked and nothing is written, not even the draft reset.
                    if (processItem.isIOwn()) {
                        Logger.e(Pair.create("ProcessOwnerSuccessReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "ProcessOwnerSuccess (with action = Take) received for process (processUUID =" + processId + ") already owned by me");
                        processId = "";
                        return;
                    } else {
                        contentValues.put("i_own", 1);
                        contentValues.put("owned", Integer.valueOf(1));
                        contentValues.put("can_own", 0);
                        // The server date is stored as epoch milliseconds in string form. Example:
                        // a parsed date of 1000 ms is stored as "1000".
                        contentValues.put("last_update_date", String.valueOf(DateUtil.parseDate(serverDate).getTime()));
                        // The owner name comes from the contact linked to the current phone's
                        // system contact id. Without such a contact, owner_name is not written,
                        // while owner still gets the international number.
                        ContactItem contact = ContactDataProvider.getInstance().getContactBySystemContactId(context, phone.getSystemContactId());
                        if (contact != null) {
                            contentValues.put("owner_name", contact.getContactName());
                        }
                        contentValues.put("owner", phone.getInternationalNumber());
                        contentValues.put("tab", 1);
                        contentValues.put("box_type", 2);
                    }
                } else if ("cancel".equals(action)) {
                    if (processItem.isIOwn()) {
                        contentValues.put("i_own", 0);
                        contentValues.put("owned", 0);
                        contentValues.put("can_own", 1);
                        contentValues.put("owner", "");
                        contentValues.put("owner_name", "");
                        // last_update_date is taken from the ServerDate of the first history entry
                        // when there is one. With a null list or no ServerDate, the column keeps
                        // its old value.
                        List entries = MyBusinessFileStorage.getProcessHistory(processId);
                        if (entries != null) {
                            Map entry = (Map) entries.get(0);
                            if (entry != null && entry.get("ServerDate") != null) {
                                contentValues.put("last_update_date", String.valueOf(DateUtil.parseDate(entry.get("ServerDate").toString()).getTime()));
                            }
                        }
                        // The process recipients are stored as JSON text, parsed here into a plain
                        // List, and checked for the current user.
                        boolean containsCurrentUser = ActivityHelper.INSTANCE.isExistInRecipients(context, (List) new JsonSerializer().fromJson(List.class, processItem.getRecipients()));
                        // Not initiator, or initiator who is also a recipient, gives tab 5 and
                        // box_type 1. An initiator who is not a recipient gives tab 2 and box_type
                        // 2. Example: initiator with the current user in the recipients goes to
                        // tab 5.
                        if (!processItem.isIAmInitiator() || containsCurrentUser) {
                            contentValues.put("tab", Integer.valueOf(5)); contentValues.put("box_type", Integer.valueOf(1));
                        } else {
                            contentValues.put("box_type", 2);
                            contentValues.put("tab", 2);
                        }
                    } else {
                        // Releasing a process that is not owned locally is rejected the same way:
                        // processId is blanked and nothing is written.
                        Logger.e(Pair.create("ProcessOwnerSuccessReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "ProcessOwnerSuccess (with action = UnTake) received for process (processUUID =" + processId + ") not owned by me");
                        processId = "";
                        return;
                    }
                }
                // These steps run for both accepted actions and for unknown actions. Draft
                // counters go to 0, draft files for the process UUID are cleared, and local
                // changes are marked as gone. Then all collected columns are written in a single
                // update.
                contentValues.put("current_draft_version", 0);
                contentValues.put("downloaded_draft_version", 0);
                MyBusinessFileStorage.clearDrafts(processItem.getProcessUUID());
                contentValues.put("has_local_changes", 0);
                NotificationHelper.getInstance().updateProcess(context, processItem, contentValues);
                return;
            }
            Logger.e(Pair.create("ProcessOwnerSuccessReceiveTask", "doLogic"), "SIP|SIP_REQUEST", " could not retrieve process in database");
            return;
        }
        // Code 10 changes no data. It takes processId from the header key "processid", unlike the
        // body's ProcessId used by most other codes.
        if (taskType == 10) {
            if (headers == null) {
                Logger.w(Pair.create("ProcessPdfFailureReceiveTask", "doLogic"), "MY_BUSINESS_PROCESS", "header is null");
                return;
            } else {
                processId = (String) headers.get("processid");
                return;
            }
        }
        // Code 11 syncs due-date notification reads. Unlike the other codes, it assigns processId
        // only after a successful update, so a missing process leaves the field as it was.
        if (taskType == 11) {
            if (body == null) {
                Logger.w(Pair.create("ProcessSyncDueDateReadReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "body is null");
                return;
            }
            String uuid = (String) body.get("ProcessId");
            if (StringUtil.isBlank(uuid)) {
                Logger.e(Pair.create("ProcessSyncDueDateReadReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "ProcessUUID is null");
                return;
            }
            ProcessItem processItem = NotificationHelper.getInstance().getProcessByUuid(uuid);
            if (processItem != null) {
                ContentValues contentValues = new ContentValues();
                boolean dueDateRead = false;
                // The presence of either key sets its notified column to 1, even when the value is
                // false. The Boolean value only steers the alarm handling below, and the cast
                // expects a Boolean in the map.
                if (body.containsKey("DueDateNotificationRead")) {
                    dueDateRead = ((Boolean) body.get("DueDateNotificationRead")).booleanValue();
                    contentValues.put("due_date_notified", 1);
                }
                boolean dueDateSoonRead = false;
                if (body.containsKey("DueDateSoonNotificationRead")) {
                    dueDateSoonRead = ((Boolean) body.get("DueDateSoonNotificationRead")).booleanValue();
                    contentValues.put("due_date_will_expire_notified", 1);
                }
                Context context = (Context) this.context;
                // Reading either notification cancels the alarm keyed by the process's local id,
                // so that id must parse as an int.
                if (dueDateRead || dueDateSoonRead) {
                    new ProcessDueDateAlarmReceiver();
                    ProcessDueDateAlarmReceiver.cancelAlarm(Integer.parseInt(processItem.getId()), context);
                }
                // When only the due-soon notification was read, an alarm of mode 2 is set again if
                // the due date is less than one day away. DAYS.convert truncates toward zero.
                // Example: 20 hours left gives 0 days, so the alarm is set; 30 hours gives 1 day,
                // so it is not; a past due date gives a negative count and sets it. getDueDate
                // must hold numeric milliseconds.
                if (dueDateSoonRead && !dueDateRead) {
                    Date date = new Date(Long.valueOf(processItem.getDueDate()).longValue());
                    Date now = new Date();
                    Locale locale = DateUtil.ENGLISH_LOCALE;
                    if (TimeUnit.DAYS.convert(date.getTime() - now.getTime(), TimeUnit.MILLISECONDS) < 1) {
                        new ProcessDueDateAlarmReceiver().setAlarm(context, processItem, 2);
                    }
                }
                // The update runs even when neither key was present, in which case contentValues
                // is empty.
                NotificationHelper.getInstance().updateProcess(context, processItem, contentValues);
                this.processId = uuid;
                return;
            }
            return;
        }
        // Code 12 looks the process up by the body's LastRepeatProcessId rather than ProcessId,
        // then sets sync_last_repeat_read to 1.
        if (taskType == 12) {
            if (body == null) {
                Logger.w(Pair.create("ProcessSyncLastRepeatReadReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "body is null");
                return;
            }
            processId = (String) body.get("LastRepeatProcessId");
            Logger.d(Pair.create("ProcessSyncLastRepeatReadReceiveTask", "doLogic"), "MY_BUSINESS_PROCESS", "Process UUID :" + processId);
            ProcessItem processItem = NotificationHelper.getInstance().getProcessByUuid(processId);
            if (processItem != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("sync_last_repeat_read", 1);
                NotificationHelper.getInstance().updateProcess((Context) this.context, processItem, contentValues);
                return;
            }
            return;
        }
        // Code 13 passes the body's ProcessId to getProcessById, not getProcessByUuid. When found,
        // it blanks the previous owner number and name.
        if (taskType == 13) {
            if (body == null) {
                Logger.w(Pair.create("ProcessSyncOverwrittenOwnerReadReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "body is null");
                return;
            }
            processId = (String) body.get("ProcessId");
            ProcessItem processItem = NotificationHelper.getInstance().getProcessById(processId);
            if (processItem != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("previous_owner", "");
                contentValues.put("previous_owner_name", "");
                NotificationHelper.getInstance().updateProcess((Context) this.context, processItem, contentValues);
                return;
            }
            return;
        }
        // Code 14 syncs read state. Unread versions are kept as a comma-joined text of entries
        // such as "v3". LastSeenVersion is cast from Double and truncated to int.
        if (taskType == 14) {
            if (body == null) {
                Logger.w(Pair.create("ProcessSyncReadReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "body is null");
                return;
            }
            if (headers == null) {
                Logger.w(Pair.create("ProcessSyncReadReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "header is null");
                return;
            }
            processId = (String) body.get("ProcessId");
            int intValue = ((Double) body.get("LastSeenVersion")).intValue();
            ProcessItem processItem = NotificationHelper.getInstance().getProcessByUuid(processId);
            if (processItem != null) {
                ArrayList<String> unreadVersions = StringUtil.splitToList(processItem.getUnreadVersions(), ",");
                Logger.d(Pair.create("ProcessSyncReadReceiveTask", "doLogic"), "MY_BUSINESS", "unreadVersions = " + unreadVersions);
                // A process with no unread versions is left unchanged, and no listeners or events
                // fire.
                if (unreadVersions == null || unreadVersions.isEmpty()) {
                    Logger.w(Pair.create("ProcessSyncReadReceiveTask", "doLogic"), "MY_BUSINESS_PROCESS", "unreadVersions list is empty");
                    return;
                }
                // The built version string and, further down, the tab value are only logged; the
                // filter compares numbers.
                String version = "v" + intValue;
                Logger.d(Pair.create("ProcessSyncReadReceiveTask", "doLogic"), "MY_BUSINESS", "version = " + version);
                // Keep only the versions newer than the last one seen
                ArrayList<String> remainingVersions = new ArrayList<>();
                // Example: unread "v3,v5,v7" with LastSeenVersion 5 keeps "v7", so unread_versions
                // becomes "v7" and badge_number becomes 1. An entry whose number fails to parse
                // counts as 0 and is dropped when the last seen version is 0 or more.
                for (int i = 0; i < unreadVersions.size(); i++) {
                    String number = unreadVersions.get(i).replace("v", "");
                    int versionNumber = 0;
                    try {
                        versionNumber = Integer.valueOf(number);
                    } catch (Exception ignored) {
                    }
                    if (versionNumber > intValue) {
                        remainingVersions.add(unreadVersions.get(i));
                    }
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put("unread_versions", TextUtils.join(",", remainingVersions));
                contentValues.put("badge_number", Integer.valueOf(remainingVersions.size()));
                int tab = processItem.getTab();
                Logger.d(Pair.create("ProcessSyncReadReceiveTask", "doLogic"), "MY_BUSINESS", " process tab is " + tab);
                NotificationHelper helper = NotificationHelper.getInstance();
                Context context = (Context) this.context;
                // Listeners are notified only when the update changed at least one row. Each
                // registered listener gets its own ProcessItemTask of mode 1 on TaskExecutor, then
                // a read event for processId goes to ProcessManager.
                if (helper.updateProcess(context, processItem, contentValues) > 0) {
                    for (OnProcessUpdateListener listener : (HashSet<OnProcessUpdateListener>) ProcessListenerRegistry.getInstance().listeners) {
                        TaskExecutor.execute(new ProcessItemTask(listener, context, processItem, 1));
                    }
                    ProcessManager.INSTANCE.dispatchEvent(new MyBusinessProcessRead(processId));
                    return;
                }
                return;
            }
            return;
        }
        // Any code above 14 lands here. This handling changes no data. With both maps present, it
        // records the body's ProcessId for the tag and reads RemovalDate. With null headers,
        // processId stays unset.
        Logger.d(Pair.create("ProcessToBeRemovedReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "Process to be removed");
        if (headers == null) {
            Logger.w(Pair.create("ProcessToBeRemovedReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "header is null");
        } else {
            if (body == null) {
                Logger.w(Pair.create("ProcessToBeRemovedReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "body is null");
                return;
            }
            this.processId = (String) body.get("ProcessId");
            String removalDate = (String) body.get("RemovalDate");
            Logger.d(Pair.create("ProcessToBeRemovedReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "mProcessUUID = " + this.processId);
        }
    }

    @Override
    public final Pair getNotificationTag() {
        switch (taskType) {
            case 0:
                return new Pair(310, this.processId);
            case 1:
                return new Pair(43, this.processId);
            case 2:
                return new Pair(44, this.processId);
            case 3:
                return new Pair(45, this.processId);
            case 4:
                return new Pair(46, this.processId);
            case 5:
                return new Pair(47, this.processId);
            case 6:
                return new Pair(49, this.processId);
            case 7:
                return new Pair(50, this.processId);
            case 8:
                return new Pair(52, this.processId);
            case 9:
                return new Pair(53, this.processId);
            case 10:
                return new Pair(54, this.processId);
            case 11:
                return new Pair(57, this.processId);
            case 12:
                return new Pair(58, this.processId);
            case 13:
                return new Pair(59, this.processId);
            case 14:
                return new Pair(60, this.processId);
            default:
                Logger.d(Pair.create("ProcessToBeRemovedReceiveTask", "getActionTag"), "MY_BUSINESS", "Observer : PROCESS_TO_BE_REMOVED");
                return new Pair(315, this.processId);
        }
    }
}
