/*
 * Acts as a process-wide facade over the messaging attachment subsystem. It checks attachment ids,
 * looks up attachments and their messages through the data providers, and hands upload, download,
 * delete and sync work to the services that own them, several of them on the shared
 * ExecutorHolder.EXECUTOR. When an id is blank or a record is missing, the caller hears about it
 * through OperationErrors and its STWOperationCallback instead of an exception. The
 * per-conversation listings query a join of the attachments and messages tables and build typed
 * attachment objects from each cursor row. The loader methods come in pairs, and each variant
 * without a LifecycleOwner passes null to its lifecycle-bound twin.
 */
package com.dormeren.smartms.lib.core.api.messaging;

import database.QueryBuilder;

import app.messaging3.AttachmentDownloadCallback;
import app.messaging3.AttachmentManager;
import app.messaging3.MessagingManager;

import app.messaging.read.AttachmentSyncTask;
import app.messaging.read.DeleteAttachmentsTask;
import app.messaging.read.DownloadLocationThumbnailTask;

import app.attachment.upload.AttachmentUploadService;
import app.attachment.download.AttachmentDownloadListener;

import app.media.AttachmentLoader;
import app.media.AttachmentLoader2;
import app.media.AudioRecorder;
import app.media.CommonUtil;
import app.media.FileUtils;
import app.media.StringUtil;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Pair;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import kotlin.jvm.internal.Intrinsics;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.data.item.AudioAttachment;
import com.dormeren.smartms.lib.core.data.item.AudioClipAttachment;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.CalendarEventModel;
import com.dormeren.smartms.lib.core.data.item.FileAttachment;
import com.dormeren.smartms.lib.core.data.item.GifAttachment;
import com.dormeren.smartms.lib.core.data.item.ImageAttachment;
import com.dormeren.smartms.lib.core.data.item.LinkAttachment;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;
import com.dormeren.smartms.lib.core.data.item.VideoAttachment;
import com.dormeren.smartms.lib.core.data.item.VoiceMailAttachment;
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider;
import com.dormeren.smartms.lib.core.data.provider.CalendarDataProvider;
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider;
import com.dormeren.smartms.lib.logger.Logger;

import app.storage.SecureFileStorage;
import app.storage2.AppStorage;
import app.contacts.LocalDao;
import app.calendar.CalendarInstancesContract;
import app.timer.ExecutorHolder;
import transfer.MessageDownloader;
import logging.LogHelper;
import app.di.PreferenceStore;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Holds no state beyond the singleton reference. Every call reads current data from the providers
 * and managers it delegates to, so two calls with the same attachment id can give different
 * results while a transfer is in progress.
 */
public class STWAttachmentManager {

    /**
     * Set once by getInstance on first use and never cleared, so the same instance serves every
     * caller for the life of the process.
     */
    private static STWAttachmentManager mInstance;

    /**
     * Private, so the only way to get an instance is through getInstance.
     */
    private STWAttachmentManager() {}

    /**
     * Synchronized on the class so that two threads making the first call together cannot both see
     * null and build two instances. The lock is taken on every call, including after the instance
     * exists.
     */
    public static synchronized STWAttachmentManager getInstance() {
        if (mInstance == null) {
            mInstance = new STWAttachmentManager();
        }
        return mInstance;
    }

    /**
     * Register to listen to a certain type of events
     */
    public void registerToAttachmentEvent(IAttachmentCallback callback) {
        // A null callback is skipped, so this path never adds a null entry to the attachments
        // collection shared through AttachmentManager.INSTANCE.
        if (callback != null) {
            AttachmentManager.INSTANCE.attachments.add(callback);
        }
    }

    /**
     * Send a purge files request
     */
    public void sendPurgeAttachmentRequest(Context context, STWOperationCallback operationCallback) {
        // Passes straight through to AttachmentManager. The outcome reaches the caller only
        // through operationCallback.
        AttachmentManager.sendQuotaExceededPurgeAttachment(context, operationCallback);
    }

    public boolean isRecordingAudio() {
        // Returns AudioRecorder's recording flag, which is the same flag cancelRecordingAudio
        // checks to pick its cancel path.
        return AudioRecorder.Companion.getInstance().getRecording();
    }

    /**
     * Start audio recording
     */
    public void startRecordingAudio(STWAudioAttachmentListener audioRecordingListener) {
        // The listener goes to AudioRecorder, which holds the recording state. This method keeps
        // no record of it.
        AudioRecorder.getInstance().startRecording(audioRecordingListener);
    }

    /**
     * Stop audio recording
     */
    public void stopRecordingAudio(STWAudioAttachmentListener audioRecordingListener) {
        // The caller passes the listener again here, because this class does not keep the one
        // given to startRecordingAudio.
        AudioRecorder.getInstance().stopRecording(audioRecordingListener);
    }

    /**
     * Cancel audio recording
     */
    public void cancelRecordingAudio() {
        // There are two cancel paths. If a recording is active, it is stopped with
        // stopAndGetPath(true) and the returned path is dropped. Otherwise cancelPendingRecording
        // is called for a recording that is not yet running.
        if (AudioRecorder.getInstance().getRecording()) {
            AudioRecorder.getInstance().stopAndGetPath(true);
        } else {
            AudioRecorder.getInstance().cancelPendingRecording();
        }
    }


    /**
     * This method allows to add a listener to the upload or download operation of an attachment.
     * Returns false when no listener could be added.
     */
    public boolean addAttachmentOperationListener(Context context, String attachmentId, CloudServiceListener listener) {
        // A blank id returns false at once, without touching the database.
        if (!StringUtil.isBlank(attachmentId)) {
            BaseAttachment attachment = AttachmentDataProvider.getInstance().getAttachmentById(attachmentId);
            // A listener is added only for a downloadable attachment whose attachment_status is
            // not 5. In every other case the method falls through to false.
            if (attachment != null && BaseAttachment.isDownloadableAttachment(attachment)
                    && attachment.getAttachmentStatus() != 5) {
                // The transfer type picks the service, and both services are keyed by the
                // attachment's request id. Type 0 goes to AttachmentUploadService and type 1 goes
                // to AttachmentDownloadListener. Any other value returns false. For 0 or 1, the
                // result is whatever that service returns from addRequestOperationListener.
                if (attachment.getTransferType() == 0) {
                    return AttachmentUploadService.instance.addRequestOperationListener(attachment.getRequestId(), listener);
                }
                if (attachment.getTransferType() == 1) {
                    return AttachmentDownloadListener.Companion.getInstance().addRequestOperationListener(attachment.getRequestId(), listener);
                }
            }
        }
        return false;
    }

    /**
     * This method allows to remove a specific listener of an attachment.
     */
    public void removeAttachmentOperationListener(Context context, String attachmentId, CloudServiceListener listener) {
        if (!StringUtil.isBlank(attachmentId)) {
            // Unlike addAttachmentOperationListener, removal goes ahead only when a message can be
            // found for the attachment id. It also has no status check, so it still runs for an
            // attachment with status 5.
            if ((StringUtil.isBlank(attachmentId) ? null
                    : MessageDataProvider.getInstance().getMessageByAttachmentId(attachmentId)) != null) {
                BaseAttachment attachment = AttachmentDataProvider.getInstance().getAttachmentById(attachmentId);
                if (attachment != null && BaseAttachment.isDownloadableAttachment(attachment)) {
                    // The routing matches add: 0 goes to upload and 1 goes to download, both by
                    // request id. Any other transfer type removes nothing and reports nothing.
                    if (attachment.getTransferType() == 0) {
                        AttachmentUploadService.instance.removeRequestOperationListener(attachment.getRequestId(), listener);
                    } else if (attachment.getTransferType() == 1) {
                        AttachmentDownloadListener.Companion.getInstance().removeRequestOperationListener(attachment.getRequestId(), listener);
                    }
                }
            }
        }
    }

    /**
     * This method allows to pause an active upload or download operation on a defined attachment.
     */
    public void pauseAttachmentOperation(Context context, String attachmentId) {
        if (!StringUtil.isBlank(attachmentId)) {
            // The message lookup must succeed before anything is stopped. Without a message, the
            // call returns and nothing tells the caller.
            if ((StringUtil.isBlank(attachmentId) ? null
                    : MessageDataProvider.getInstance().getMessageByAttachmentId(attachmentId)) != null) {
                BaseAttachment attachment = AttachmentDataProvider.getInstance().getAttachmentById(attachmentId);
                if (attachment != null && BaseAttachment.isDownloadableAttachment(attachment)) {
                    // Pausing uses the same cancel calls as cancelAttachmentOperation. The only
                    // difference is that pausing leaves the stored attachment_status unchanged, so
                    // the record still shows its previous state.
                    if (attachment.getTransferType() == 0) {
                        AttachmentUploadService.instance.cancelProcessAttachment(attachment.getRequestId());
                    } else if (attachment.getTransferType() == 1) {
                        AttachmentDownloadListener.Companion.getInstance().cancelDownloadAttachment(attachment.getRequestId());
                    }
                }
            }
        }
    }

    /**
     * This method allows to cancel an active upload or download operation on a defined attachment.
     */
    public void cancelAttachmentOperation(Context context, String attachmentId) {
        if (!StringUtil.isBlank(attachmentId)) {
            // The checks are the same as for pausing: not blank, message found, attachment found
            // and downloadable.
            if ((StringUtil.isBlank(attachmentId) ? null
                    : MessageDataProvider.getInstance().getMessageByAttachmentId(attachmentId)) != null) {
                BaseAttachment attachment = AttachmentDataProvider.getInstance().getAttachmentById(attachmentId);
                if (attachment != null && BaseAttachment.isDownloadableAttachment(attachment)) {
                    // The running transfer is stopped first, through the upload or download
                    // service chosen by transfer type, and the stored status is rewritten after
                    // that.
                    if (attachment.getTransferType() == 0) {
                        AttachmentUploadService.instance.cancelProcessAttachment(attachment.getRequestId());
                    } else if (attachment.getTransferType() == 1) {
                        AttachmentDownloadListener.Companion.getInstance().cancelDownloadAttachment(attachment.getRequestId());
                    }
                    // The status is set to 4 for every downloadable attachment that gets here,
                    // even when the transfer type was neither 0 nor 1 and no service was asked to
                    // cancel.
                    ContentValues values = new ContentValues();
                    values.put("attachment_status", Integer.valueOf(4));
                    // The update goes through AttachmentDataProvider together with the attachment
                    // object, so the change is written to the store and not only to the in-memory
                    // object.
                    AttachmentDataProvider.getInstance().updateAttachment(context, attachment, values);
                }
            }
        }
    }

    /**
     * clear the pending attachments on a background thread
     */
    public void clearPendingAttachment(Context context, STWOperationCallback<MessagingError> callback) {
        // Returns at once. AttachmentSyncTask runs later on the shared executor and reports only
        // through callback.
        ExecutorHolder.EXECUTOR.execute(new AttachmentSyncTask(context, callback));
    }

    /**
     * retrieve an attachment from the database related to its attachmentId.
     */
    public BaseAttachment getAttachmentById(Context context, String attachmentId) {
        // The lookup runs on the calling thread, and the result is whatever the provider gives for
        // the id, with no check on the id here.
        return AttachmentDataProvider.getInstance().getAttachmentById(attachmentId);
    }

    /**
     * delete an attachment on a background thread
     */
    public void deleteAttachment(Context context, String attachmentId, STWOperationCallback callback) {
        // A blank id reports error 14 on the calling thread and schedules nothing. With a null
        // callback the request is dropped without any notice.
        if (StringUtil.isBlank(attachmentId)) {
            if (callback != null) {
                OperationErrors.notifyError(14, "Attachment id is empty!", callback);
            }
        } else {
            // The single id is wrapped in a one-element list so that the same
            // DeleteAttachmentsTask used by deleteAttachments handles it.
            ArrayList<String> attachmentIds = new ArrayList<>();
            attachmentIds.add(attachmentId);
            ExecutorHolder.EXECUTOR.execute(new DeleteAttachmentsTask(context, attachmentIds, callback));
        }
    }

    public void deleteAttachments(Context context,List<String> attachments, STWOperationCallback<MessagingError>callback ){
        // Whenever CommonUtil.isNotEmpty rejects the list, error 14 is sent with a different
        // message from the single-id variant. Otherwise the whole list goes to one background
        // task.
        if (!CommonUtil.isNotEmpty(attachments)) {
            if (callback != null) {
                OperationErrors.notifyError(14, "No attachment found!", callback);
            }
        } else {
            ExecutorHolder.EXECUTOR.execute(new DeleteAttachmentsTask(context, attachments, callback));
        }
    }

    /**
     * download an attachment through the message it belongs to
     */
    public void downloadAttachment(Context context, String attachmentId, STWOperationCallback<MessagingError> downloadCallback) {
        // Captured before any checks so it can be passed to AttachmentDownloadCallback when the
        // download is started.
        final AttachmentManager attachmentManager = AttachmentManager.INSTANCE;
        // The checks run in order, each with its own error: blank id gives 14, no stored
        // attachment gives 14, and no owning message gives 2. The first failure ends the call.
        if (StringUtil.isBlank(attachmentId)) {
            if (downloadCallback != null) {
                OperationErrors.notifyError(14, "Attachment id is empty!", downloadCallback);
            }
        } else {
            final BaseAttachment attachment = AttachmentDataProvider.getInstance().getAttachmentById(attachmentId);
            if (attachment == null) {
                if (downloadCallback != null) {
                    OperationErrors.notifyError(14, "no attachment object related to the attachment id found!", downloadCallback);
                }
            } else {
                // An attachment that isDownloadableAttachment rejects falls through with no
                // download and no callback call, so downloadCallback is never answered in that
                // case.
                if (BaseAttachment.isDownloadableAttachment(attachment)) {
                    final MgmMessage message = StringUtil.isBlank(attachmentId) ? null
                            : MessageDataProvider.getInstance().getMessageByAttachmentId(attachmentId);
                    // A missing message is reported with code 2, while the earlier
                    // attachment-level failures use 14. Callers can use the code to tell the two
                    // apart.
                    if (message == null) {
                        if (downloadCallback != null) {
                            OperationErrors.notifyError(2, "no message object related to the attachment found!", downloadCallback);
                        }
                    } else {
                        // The download is driven through the owning message by MessageDownloader.
                        // AttachmentDownloadCallback receives the manager, the caller's callback,
                        // the attachment and the context, and uses them to finish the request.
                        new MessageDownloader(message, context).download(
                                new AttachmentDownloadCallback(attachmentManager, downloadCallback, attachment, context));
                    }
                }
            }
        }

    }

    /**
     * resend the message of an attachment in order to upload the attachment again
     */
    public void uploadAttachment(Context context, String attachmentId, STWOperationCallback<MessagingError> callback) {
        final AttachmentManager attachmentManager = AttachmentManager.INSTANCE;
        // The checks are the same as in downloadAttachment: a blank id or an unknown attachment
        // gives error 14.
        if (StringUtil.isBlank(attachmentId)) {
            if (callback != null) {
                OperationErrors.notifyError(14, "Attachment id is empty!", callback);
            }
        } else {
            final BaseAttachment attachment = AttachmentDataProvider.getInstance().getAttachmentById(attachmentId);
            if (attachment == null) {
                if (callback != null) {
                    OperationErrors.notifyError(14, "no attachment object related to the attachment id found!", callback);
                }
            } else {
                // As with download, a non-downloadable attachment ends the call without invoking
                // callback.
                if (BaseAttachment.isDownloadableAttachment(attachment)) {
                    // The upload is retried by resending the whole message found by the
                    // attachment's message id. No message lookup happens here, so a missing
                    // message is left to MessagingManager.resendMessage. AttachmentResendCallback
                    // passes the result on to callback.
                    MessagingManager.resendMessage(context, attachment.getMessageId(),
                            new AttachmentResendCallback(callback));
                }
            }
        }

    }

    /**
     * download the location thumbnail related to longitude and latitude of location
     */
    public void downloadLocationAttachmentAsynchronous(Context context, double longitude, double latitude, String attachmentId, boolean isRedownload, STWDownloadAttachmentLocationListener listener) {
        // Every argument goes to the background task unchanged. Note that longitude comes before
        // latitude here, so callers must not swap the two coordinates.
        ExecutorHolder.EXECUTOR.execute(new DownloadLocationThumbnailTask(context, longitude, latitude, attachmentId,
                isRedownload, listener));
    }

    /**
     * retrieve the media attachments of a conversation, newest first
     */
    public List<BaseAttachment> getMediaAttachmentsByConversationId(Context context, String conversationId) {
        // The result stays null, not an empty list, when the id is blank, the provider returns no
        // cursor, or no row matches. Callers must check for null.
        List<BaseAttachment> attachments = null;
        if (!StringUtil.isBlank(conversationId)) {
            if (StringUtil.isBlank(conversationId)) {
                Logger.w(Pair.create("LocalAttachmentDao", "queryListAttachmentMediaByThreadId"),
                        "ATTACHMENT|ATTACHMENT_DB_OPERATION", "threadId is null");
            } else {
                Logger.d(
                        Pair.create("LocalAttachmentDao", "queryListAttachmentMediaByThreadId"),
                        "ATTACHMENT|ATTACHMENT_DB_OPERATION",
                        "Get List media attachment by threadId :" + conversationId);
                String[] selectionArgs = {conversationId};
                // The query spans attachments and messages, with each message row linked to its
                // attachment through messages.ref_attachment_id. distinct collapses identical
                // joined rows, so an attachment matched the same way twice appears once.
                QueryBuilder queryBuilder = new QueryBuilder("attachments,messages");
                queryBuilder.distinct = true;
                queryBuilder.columns = LocalDao.attachmentColumns;
                // Rows must not be deleted (deleted_type 0), must have one of the types 1, 2, 3,
                // 10, 15 or 17, and must have attachment_status 5. The conversation id is bound
                // through the ? placeholder instead of being joined into the SQL text.
                queryBuilder.selection = "attachments.attachment_id=messages.ref_attachment_id and deleted_type=0 and ( type=1 or type=2 or type=3 or type=15 or type=17 or type=10 ) and attachment_status=5 and ref_thread_id=?";
                queryBuilder.selectionArgs = selectionArgs;
                // Ordered by server_date descending, so the first element is the most recent media
                // attachment in the thread.
                queryBuilder.orderBy = "server_date DESC";
                // The query built by QueryBuilder runs through ProviderAccess.getProvider(). A
                // null cursor skips the loop and leaves the result null.
                Cursor cursor = ProviderAccess.getProvider().query(queryBuilder.create());
                if (cursor != null) {
                    attachments = null;
                    while (cursor.moveToNext()) {
                        // getColumnIndexOrThrow throws IllegalArgumentException if the columns in
                        // LocalDao.attachmentColumns lack "type", which stops the whole listing.
                        int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                        BaseAttachment attachment;
                        // The nested checks map type to class: 1 to ImageAttachment, 2 to
                        // VideoAttachment, 3 to AudioAttachment, 10 to GifAttachment, 15 to
                        // AudioClipAttachment and 17 to VoiceMailAttachment. For example, a row
                        // with type 10 fails the 1, 2 and 3 tests, passes the test against 10, and
                        // is built as a GifAttachment from the current cursor row.
                        if (type != 1) {
                            if (type != 2) {
                                if (type != 3) {
                                    if (type != 10) {
                                        if (type != 15) {
                                            if (type != 17) {
                                                // Any type outside those six leaves attachment null,
                                                // and the row is skipped below instead of being
                                                // added.
                                                attachment = null;
                                            } else {
                                                Logger.d(Pair.create("LocalAttachmentDao",
                                                        "queryListAttachmentMediaByThreadId"),
                                                        "ATTACHMENT|ATTACHMENT_DB_OPERATION",
                                                        "Get Attachment TYPE_VOICEMAIL ");
                                                attachment = new VoiceMailAttachment(cursor);
                                            }
                                        } else {
                                            Logger.d(Pair.create("LocalAttachmentDao",
                                                    "queryListAttachmentMediaByThreadId"),
                                                    "ATTACHMENT|ATTACHMENT_DB_OPERATION",
                                                    "Get Attachment TYPE_AUDIO_CLIP ");
                                            attachment = new AudioClipAttachment(cursor);
                                        }
                                    } else {
                                        Logger.d(Pair.create("LocalAttachmentDao", "queryListAttachmentMediaByThreadId"),
                                                "ATTACHMENT|ATTACHMENT_DB_OPERATION", "Get Attachment TYPE_GIF ");
                                        attachment = new GifAttachment(cursor);
                                    }
                                } else {
                                    Logger.d(Pair.create("LocalAttachmentDao", "queryListAttachmentMediaByThreadId"),
                                            "ATTACHMENT|ATTACHMENT_DB_OPERATION", "Get Attachment TYPE_AUDIO ");
                                    attachment = new AudioAttachment(cursor);
                                }
                            } else {
                                Logger.d(Pair.create("LocalAttachmentDao", "queryListAttachmentMediaByThreadId"),
                                        "ATTACHMENT|ATTACHMENT_DB_OPERATION", "Get Attachment TYPE_VIDEO ");
                                attachment = new VideoAttachment(cursor);
                            }
                        } else {
                            Logger.d(Pair.create("LocalAttachmentDao", "queryListAttachmentMediaByThreadId"),
                                    "ATTACHMENT|ATTACHMENT_DB_OPERATION", "Get Attachment TYPE_IMAGE ");
                            attachment = new ImageAttachment(cursor);
                        }
                        if (attachment != null) {
                            // The list is created only when the first row is kept, which is how a
                            // cursor with no usable rows still returns null.
                            if (attachments == null) {
                                attachments = new ArrayList<>();
                            }
                            attachments.add(attachment);
                        }
                    }
                    // The cursor is closed once the loop has used up every row, before the method
                    // returns.
                    cursor.close();
                }
            }
        }
        return attachments;
    }

    /**
     * Built the same way as the media listing, but for document rows, and it returns null in the
     * same cases.
     */
    public List<BaseAttachment> getDocsAttachmentsByConversationId(Context context, String conversationId) {
        List<BaseAttachment> attachments = null;
        if (!StringUtil.isBlank(conversationId)) {
            if (StringUtil.isBlank(conversationId)) {
                Logger.w(Pair.create("LocalAttachmentDao", "queryListAttachmentDocsByThreadId"),
                        "ATTACHMENT|ATTACHMENT_DB_OPERATION", "threadId is null");
            } else {
                Logger.d(
                        Pair.create("LocalAttachmentDao", "queryListAttachmentDocsByThreadId"),
                        "ATTACHMENT|ATTACHMENT_DB_OPERATION",
                        "Get List AttachmentPath by ThreadId :" + conversationId);
                String[] selectionArgs = {conversationId};
                QueryBuilder queryBuilder = new QueryBuilder("attachments,messages");
                queryBuilder.distinct = true;
                queryBuilder.columns = LocalDao.attachmentColumns;
                // Besides the thread, the not-deleted filter and status 5, rows must have type 14
                // or 9 and attachment_removed_reason 0. The media query has no removed-reason
                // condition.
                queryBuilder.selection = "attachments.attachment_id=messages.ref_attachment_id and deleted_type=0 and  ( type=14 or type=9 ) and attachment_status=5 and attachment_removed_reason=0 and ref_thread_id=?";
                queryBuilder.selectionArgs = selectionArgs;
                queryBuilder.orderBy = "server_date DESC";
                Cursor cursor = ProviderAccess.getProvider().query(queryBuilder.create());
                if (cursor != null) {
                    attachments = null;
                    while (cursor.moveToNext()) {
                        int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                        FileAttachment attachment;
                        // Types 9 and 14 are both built as FileAttachment, so the class returned
                        // does not tell the two apart. A row with type 9 fails neither test in
                        // this condition and becomes a FileAttachment.
                        if (type != 9 && type != 14) {
                            attachment = null;
                        } else {
                            Logger.d(Pair.create("LocalAttachmentDao", "queryListAttachmentDocsByThreadId"),
                                    "ATTACHMENT|ATTACHMENT_DB_OPERATION", "Get Attachment TYPE_FILE ");
                            attachment = new FileAttachment(cursor);
                        }
                        if (attachment != null) {
                            // The list is created lazily, as in the media listing, so a result
                            // with no rows stays null.
                            if (attachments == null) {
                                attachments = new ArrayList<>();
                            }
                            attachments.add(attachment);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return attachments;
    }

    /**
     * Lists link attachments of a thread, newest first, and returns null in the same cases as the
     * other listings.
     */
    public List<BaseAttachment> getLinksAttachmentsByConversationId(Context context, String conversationId) {
        List<BaseAttachment> attachments = null;
        if (!StringUtil.isBlank(conversationId)) {
            if (StringUtil.isBlank(conversationId)) {
                Logger.w(Pair.create("LocalAttachmentDao", "queryListAttachmentLinksByThreadId"),
                        "ATTACHMENT|ATTACHMENT_DB_OPERATION", "threadId is null");
            } else {
                Logger.d(
                        Pair.create("LocalAttachmentDao", "queryListAttachmentLinksByThreadId"),
                        "ATTACHMENT|ATTACHMENT_DB_OPERATION",
                        "Get List AttachmentPath by ThreadId :" + conversationId);
                String[] selectionArgs = {conversationId};
                QueryBuilder queryBuilder = new QueryBuilder("attachments,messages");
                queryBuilder.distinct = true;
                queryBuilder.columns = LocalDao.attachmentColumns;
                // Only type 12 and deleted_type 0 are required. Unlike the media and docs queries,
                // there is no attachment_status condition, so links in any status are returned.
                queryBuilder.selection = "attachments.attachment_id=messages.ref_attachment_id and type=12 and deleted_type=0 and ref_thread_id=?";
                queryBuilder.selectionArgs = selectionArgs;
                queryBuilder.orderBy = "server_date DESC";
                Cursor cursor = ProviderAccess.getProvider().query(queryBuilder.create());
                if (cursor != null) {
                    attachments = null;
                    while (cursor.moveToNext()) {
                        LinkAttachment attachment;
                        // The type is checked again for each row. Only 12 produces a
                        // LinkAttachment, and any other value is skipped.
                        if (cursor.getInt(cursor.getColumnIndexOrThrow("type")) == 12) {
                            Logger.d(Pair.create("LocalAttachmentDao", "queryListAttachmentLinksByThreadId"),
                                    "ATTACHMENT|ATTACHMENT_DB_OPERATION", "Get Attachment TYPE_FILE ");
                            attachment = new LinkAttachment(cursor);
                        } else {
                            attachment = null;
                        }
                        if (attachment != null) {
                            // The same lazy creation is used here, so a thread without link rows
                            // returns null.
                            if (attachments == null) {
                                attachments = new ArrayList<>();
                            }
                            attachments.add(attachment);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return attachments;
    }


    /**
     * retry failed downloaded operation on an attachment thumbnail
     */
    public void retryDownloadAttachmentThumbnail(Context context, String attachmentId, STWOperationCallback<MessagingError> downloadCallback) {
        // Checks the id and then the stored attachment, and both failures report code 14, each
        // with its own message.
        if (StringUtil.isBlank(attachmentId)) {
            if (downloadCallback != null) {
                OperationErrors.notifyError(14, "attachment Id empty !", downloadCallback);
            }
        } else {
            final BaseAttachment attachment = AttachmentDataProvider.getInstance().getAttachmentById(attachmentId);
            if (attachment == null) {
                if (downloadCallback != null) {
                    OperationErrors.notifyError(14, "attachment does not exist !", downloadCallback);
                }
            } else {
                // Calls the static AttachmentManager.downloadAttachment with the attachment
                // itself. Unlike downloadAttachment above, it does not check
                // isDownloadableAttachment or look up the owning message.
                AttachmentManager.downloadAttachment(context, attachment, downloadCallback);
            }
        }

    }

    /**
     * create a copy of an existing attachment to be used for upload
     */
    public BaseAttachment createCopyOfAttachmentForUpload(Context context, String attachmentId) {
        BaseAttachment attachment;
        // A blank id logs a warning and returns null without touching the database.
        if (StringUtil.isBlank(attachmentId)) {
            Logger.w(Pair.create("AttachmentManager", "createCopyOfAttachmentForUpload"), "MESSAGE",
                    "Could not retrieve attachment from database with the provided attachmentId");
            attachment = null;
        } else {
            // The provider result goes straight to CommonUtil.createAttachmentCopyToForward, even
            // when no attachment exists for the id. The return value is whatever that helper
            // produces.
            attachment = CommonUtil.createAttachmentCopyToForward(context,
                    AttachmentDataProvider.getInstance().getAttachmentById(attachmentId));
        }
        return attachment;
    }

    /**
     * Load an image NOT bound to the activity/fragment's lifecycle
     */
    public void loadImageAttachment(Context activityContext, Intent intent, String prefixKey,
                                    boolean resample, IAttachmentLoaderCallback attachmentLoaderCallback) {
        // Passing null for the LifecycleOwner is what leaves this load unbound from any activity
        // or fragment lifecycle.
        loadImageAttachment(activityContext, null, intent, prefixKey,
                resample, attachmentLoaderCallback);
    }

    /**
     * Load an image bound to the activity/fragment's lifecycle
     */
    public void loadImageAttachment(Context activityContext, LifecycleOwner activityLifecycleOwner,
                                    Intent intent, String prefixKey, boolean resample,
                                    IAttachmentLoaderCallback attachmentLoaderCallback) {
        // A new AttachmentLoader2 is created for every call, so no loader state is shared between
        // two image requests.
        AttachmentLoader2 attachmentLoader = new AttachmentLoader2();
        // The image path is the only one that wraps AttachmentLoader2 in an AttachmentLoader,
        // together with the lifecycle owner, the value 64, prefixKey and the callback. The intent,
        // the context and the resample flag are passed to execute instead.
        new AttachmentLoader(attachmentLoader, activityLifecycleOwner, 64, prefixKey, attachmentLoaderCallback)
                .execute(intent, activityContext, Boolean.valueOf(resample));
    }

    /**
     * Load a video NOT bound to the activity/fragment's lifecycle
     */
    public void loadVideoAttachment(Context activityContext, Intent intent, String prefixKey,
                                    IAttachmentLoaderCallback attachmentLoaderCallback) {
        // The null owner means the video load is not tied to a lifecycle.
        loadVideoAttachment(activityContext, null, intent, prefixKey, attachmentLoaderCallback);
    }

    /**
     * Load a video bound to the activity/fragment's lifecycle
     */
    public void loadVideoAttachment(Context activityContext, LifecycleOwner activityLifecycleOwner,
                                    Intent intent, String prefixKey,
                                    IAttachmentLoaderCallback attachmentLoaderCallback) {
        AttachmentLoader2 attachmentLoader = new AttachmentLoader2();
        // Video is the only AttachmentLoader2 call here that also receives prefixKey. The audio,
        // GIF, file, user-setting, calendar and vcard calls take only context, owner, intent and
        // callback.
        attachmentLoader.loadVideoAttachment(activityContext, activityLifecycleOwner, intent, prefixKey,
                attachmentLoaderCallback);
    }

    /**
     * Load an audio NOT bound to the activity/fragment's lifecycle
     */
    public void loadAudioAttachment(Context activityContext, Intent intent,
                                    IAttachmentLoaderCallback attachmentLoaderCallback) {
        // The audio wrapper passes a null owner, so the load is not tied to a lifecycle.
        loadAudioAttachment(activityContext, null, intent, attachmentLoaderCallback);
    }

    /**
     * Load an audio bound to the activity/fragment's lifecycle
     */
    public void loadAudioAttachment(Context activityContext, LifecycleOwner activityLifecycleOwner,
                                    Intent intent, IAttachmentLoaderCallback attachmentLoaderCallback) {
        AttachmentLoader2 attachmentLoader = new AttachmentLoader2();
        // Uses a new AttachmentLoader2 for each request, as the other loaders do, and results
        // arrive only through attachmentLoaderCallback.
        attachmentLoader.loadAudioAttachment(activityContext, activityLifecycleOwner, intent, attachmentLoaderCallback);
    }

    /**
     * Load a gif NOT bound to the activity/fragment's lifecycle
     */
    public void loadGIFAttachment(Context activityContext, Intent intent, IAttachmentLoaderCallback attachmentLoaderCallback) {
        loadGIFAttachment(activityContext, null, intent, attachmentLoaderCallback);
    }

    /**
     * Load a gif bound to the activity/fragment's lifecycle
     */
    public void loadGIFAttachment(Context activityContext, LifecycleOwner activityLifecycleOwner,
                                  Intent intent, IAttachmentLoaderCallback attachmentLoaderCallback) {
        AttachmentLoader2 attachmentLoader = new AttachmentLoader2();
        // Note the method name case: the public method is loadGIFAttachment, but it calls
        // AttachmentLoader2.loadGifAttachment.
        attachmentLoader.loadGifAttachment(activityContext, activityLifecycleOwner, intent, attachmentLoaderCallback);
    }

    /**
     * Load a file NOT bound to the activity/fragment's lifecycle
     */
    public void loadFileAttachment(Context activityContext, Intent intent, IAttachmentLoaderCallback attachmentLoaderCallback) {
        loadFileAttachment(activityContext, null, intent, attachmentLoaderCallback);
    }

    /**
     * Load a file bound to the activity/fragment's lifecycle
     */
    public void loadFileAttachment(Context activityContext, LifecycleOwner activityLifecycleOwner,
                                   Intent intent, IAttachmentLoaderCallback attachmentLoaderCallback) {
        AttachmentLoader2 attachmentLoader = new AttachmentLoader2();
        // The file load follows the same pattern: a fresh loader, the owner passed through
        // (possibly null), and results delivered by callback.
        attachmentLoader.loadFileAttachment(activityContext, activityLifecycleOwner, intent, attachmentLoaderCallback);
    }


    /**
     * Load a user setting NOT bound to the activity/fragment's lifecycle
     */
    public void loadUserSettingAttachment(Context activityContext, Intent intent, IAttachmentLoaderCallback attachmentLoaderCallback) {
        loadUserSettingAttachment(activityContext, null, intent, attachmentLoaderCallback);
    }

    /**
     * Load a user setting bound to the activity/fragment's lifecycle
     */
    public void loadUserSettingAttachment(Context activityContext, LifecycleOwner activityLifecycleOwner,
                                          Intent intent, IAttachmentLoaderCallback attachmentLoaderCallback) {
        AttachmentLoader2 attachmentLoader = new AttachmentLoader2();
        // Passes the intent describing the user setting to AttachmentLoader2 without inspecting it
        // here.
        attachmentLoader.loadUserSettingAttachment(activityContext, activityLifecycleOwner, intent, attachmentLoaderCallback);
    }

    /**
     * Load a calendar NOT bound to the activity/fragment's lifecycle
     */
    public void loadCalendarAttachment(Context activityContext, Intent intent, IAttachmentLoaderCallback attachmentLoaderCallback) {
        loadCalendarAttachment(activityContext, null, intent, attachmentLoaderCallback);
    }

    /**
     * Load a calendar bound to the activity/fragment's lifecycle
     */
    public void loadCalendarAttachment(Context activityContext, LifecycleOwner activityLifecycleOwner,
                                       Intent intent, IAttachmentLoaderCallback attachmentLoaderCallback) {
        AttachmentLoader2 attachmentLoader = new AttachmentLoader2();
        // Passes the calendar intent through unchanged. Any parsing or failure is reported by
        // AttachmentLoader2 through the callback.
        attachmentLoader.loadCalendarAttachment(activityContext, activityLifecycleOwner, intent, attachmentLoaderCallback);
    }

    /**
     * Load a vcard NOT bound to the activity/fragment's lifecycle
     */
    public void loadVcardAttachment(Context activityContext, Intent intent, IAttachmentLoaderCallback attachmentLoaderCallback) {
        loadVcardAttachment(activityContext, null, intent, attachmentLoaderCallback);
    }

    /**
     * Load a vcard bound to the activity/fragment's lifecycle
     */
    public void loadVcardAttachment(Context activityContext, LifecycleOwner activityLifecycleOwner,
                                    Intent intent, IAttachmentLoaderCallback attachmentLoaderCallback) {
        AttachmentLoader2 attachmentLoader = new AttachmentLoader2();
        // Passes the vcard intent through the same way as the other loaders.
        attachmentLoader.loadVcardAttachment(activityContext, activityLifecycleOwner, intent, attachmentLoaderCallback);
    }

    public List<CalendarEventModel> getCalendarListInMonth(Context context, int year, int month) {
        // lazily create the calendar provider instance
        synchronized (CalendarDataProvider.class) {
            // Creation is guarded by a lock on CalendarDataProvider.class, so concurrent first
            // calls build a single provider. The query below runs after the lock has been
            // released.
            if (CalendarDataProvider.instance == null) {
                CalendarDataProvider.instance = new CalendarDataProvider(0);
            }
        }
        // Year and month are passed on unchanged. Whether month counts from 0 or 1 is decided by
        // queryCalendarListInMonthForICS.
        return CalendarDataProvider.instance.queryCalendarListInMonthForICS(context, year, month);
    }

    public double getSizeOfSentAttachments(Context context, long from) {
        // The two size methods differ only in the boolean passed to LocalDao.queryAttachmentSize:
        // true here and false in the method below, with the same from value and the context left
        // unused.
        return LocalDao.queryAttachmentSize(from, true);
    }

    public double getSizeOfReceivedAttachments(Context context, long from) {
        return LocalDao.queryAttachmentSize(from, false);
    }

    /**
     * decode the attachment image from its local path
     */
    public Bitmap getAttachmentBitmapFromPath(String path) {
        // Returns null in every failure case instead of throwing: a blank path, a non-local path,
        // a blank MIME type, a MIME type other than image or video, or an IOException.
        if (StringUtil.isBlank(path))
            return null;
        // Only paths that AppStorage.isLocalPath accepts are decoded, so any other path returns
        // null before its MIME type is looked up.
        if (!AppStorage.isLocalPath(path)) {
            return null;
        }
        InputStream inputStream;
        try {
            // The MIME type is worked out from the path by FileUtils. When it is blank, the method
            // returns null before opening any stream.
            String mimeType = FileUtils.getMimeType(path);
            if (StringUtil.isBlank(mimeType))
                return null;

            // Both image/ and video/ types reach BitmapFactory.decodeStream, which returns null
            // when the stream cannot be decoded as an image. Any other type skips this block and
            // ends in the final null.
            if (mimeType.startsWith("image/") || mimeType.startsWith("video/")) {
                // Selecting an image or video
                SecureFileStorage fileStorage = new SecureFileStorage();
                // The file is opened through SecureFileStorage rather than a plain file stream. If
                // read returns null, the method returns null.
                inputStream = fileStorage.read(path);
                if (inputStream == null) {
                    return null;
                }
                Bitmap bitmapData;
                try {
                    bitmapData = BitmapFactory.decodeStream(inputStream);
                } finally {
                    // The stream is closed whether decoding succeeds or throws.
                    FileUtils.closeQuietly(inputStream);
                }
                // Returns the result of decodeStream, which may be null. By this point the stream
                // has already been closed by the finally block.
                return bitmapData;
            }
        } catch (IOException e) {
            // An IOException from the MIME lookup or the secure read is absorbed here and turned
            // into a null result.
            return null;
        }
        return null;
    }

    public long getMessageAttachmentMaxSize(Context context) {
        // Reads the MessageAttachmentMaxSize preference through PreferenceStore for this context,
        // with 0L as the other argument to getLong.
        return PreferenceStore.getPreferences(context).getLong(0L, "MessageAttachmentMaxSize");
    }
}
