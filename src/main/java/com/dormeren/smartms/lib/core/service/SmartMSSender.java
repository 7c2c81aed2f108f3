/*
 * Turns the outcomes of group, admin and service requests into local state, and routes outgoing
 * messages to the network. The static handlers store service messages, rewrite thread columns
 * through ContentValues and post numbered BusEvents. Most of them first schedule the caller's
 * callback on TaskExecutor, so that callback can run before or during the local update. For
 * outgoing chat messages, sendMessage stores or updates the message and calls
 * updateRecipientsMessage, which calls sendNetMessage. That request goes straight to the SIP
 * queue, or its attachment is uploaded or downloaded first. All database work uses the shared
 * SdkEnvironment.sdkState.context and the data-provider singletons.
 */
package com.dormeren.smartms.lib.core.service;

import app.util.ListUtils;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Pair;

import com.facebook.imagepipeline.nativecode.b_2;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.messaging.CompletionCallback;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;
import com.dormeren.smartms.lib.core.data.item.MmsMessage;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ServiceMessage;
import com.dormeren.smartms.lib.core.data.item.SmsMessage;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider;
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider;
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider;
import com.dormeren.smartms.lib.core.network.voip.STWConferenceCall;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.security.SecureFile;
import com.dormeren.smartms.lib.template.security.SecureFileUtil;
import com.dormeren.smartms.voip.SessionType;

import account.AccountManager;
import app.callback2.RequestCallback;
import core.SdkEnvironment;
import device2.NetworkManager;
import app.attachment.download.AttachmentDownloadListener;
import app.attachment.download.AttachmentDownloadUrlSource;
import app.attachment.download.ServiceCallRunnable;
import events.BusEvent;
import app.eventbus.MessageEventBusService;
import com.google.gson.JsonObject;
import app.messaging.read.MessageErrorRunnable;
import app.di.PreferenceStore;
import app.sip.request.AttachmentDownloadedRequest;
import app.sip.request.BaseRequest;
import app.sip.request.ConversationRequest;
import app.sip.request.MessageRequest2;
import account.response.ResponseResolver;
import app.storage.SecureFileStorage;
import settings.AppSettings;
import app.sip.RequestContext;
import app.sip.SipManager;
import app.beacon.SipResponseCallback;
import sms.SmsManagerHelper;
import app.storage2.AppStorage;
import app.dispatch5.TaskRunnable;
import app.timer.TaskExecutor;
import app.upload.OperationParams;
import app.attachment.upload.AttachmentUploadService;
import app.media.CommonUtil;
import app.media.CountingOutputStream;
import app.media.DateUtil;
import app.media.FileUtils;
import app.media.FileUtilImpl;
import app.media.RecipientUtil;
import app.media.StringUtil;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.gotev.uploadservice.BinaryDownloadRequest;

/**
 * Has no fields of its own besides the shared instance; instance methods pass `this` into
 * MessageRequestCallback and AttachmentTransferOperation, while every other method here is static.
 */
public final class SmartMSSender {
    /**
     * Assigned lazily by getInstance; because the field is public and non-final, other code can
     * read or overwrite it directly without the lock.
     */
    public static SmartMSSender instance;

    public static SmartMSSender getInstance() {
        // Creation happens under the class lock, so two threads making the first call concurrently
        // still build a single sender; the return below reads the field after the lock is
        // released.
        synchronized (SmartMSSender.class) {
            if (instance == null) {
                instance = new SmartMSSender();
            }
        }
        return instance;
    }

    /**
     * Applies an admin add or removal only when type is 0; types 1 and 2 post an event and touch
     * no stored data, and any other type does nothing beyond the callback.
     */
    public static void handleAdminConversationRequestResult(int type, String serverDate,
            List<String> users, String threadId, boolean isAdded, boolean notifyAdmins,
            STWOperationCallback callback) {
        Logger.d(Pair.create("SmartMSSender", "handleAdminConversationRequestResultCallBack"), "MESSAGE",
                "type = " + type);

        if (callback != null) {
            // The notifier is queued before the switch runs, so the callback may observe the
            // thread before the admin change below is stored.
            TaskExecutor.execute(new ResultNotifier(type, notifyAdmins, callback));
        }

        switch (type) {
            case 0:
                Context context = SdkEnvironment.sdkState.context;
                String userName = AccountManager.INSTANCE.getUserName(context);
                // Stays null when serverDate is blank, so the handlers below receive no server
                // time in that case.
                Date date = null;
                if (!StringUtil.isBlank(serverDate)) {
                    date = DateUtil.parseDate(serverDate);
                }
                // isAdded selects the add or removal handler and the matching event, 320 for add
                // and 322 for removal, each carrying the thread id and the user list.
                if (isAdded) {
                    b_2.handleAddServiceAssignAdminConversation(context, threadId, users, userName, date);
                    MessageEventBusService.getInstance().post(new BusEvent(320, Pair.create(threadId, users)));
                    // Only the add path can leave the conversation once the new admins stand; the
                    // leave reports to the callback.
                    if (notifyAdmins) {
                        app.messaging3.MessagingManager.leaveConversation(context, threadId, callback);
                    }
                } else {
                    b_2.handleServiceRemoveAdminConversation(context, threadId, users, userName, date);
                    MessageEventBusService.getInstance().post(new BusEvent(322, Pair.create(threadId, users)));
                }
                break;
            case 1:
            // Cases 1 and 2 share one branch: 321 is posted for an add and 323 for a removal, with
            // the same thread-and-users payload as the success events.
            case 2:
                if (isAdded) {
                    MessageEventBusService.getInstance().post(new BusEvent(321, Pair.create(threadId, users)));
                } else {
                    MessageEventBusService.getInstance().post(new BusEvent(323, Pair.create(threadId, users)));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Processes the outcome of a group-removal request rather than sending one. On type 0 it
     * records one service message (type 27) for each removed group the thread really holds and
     * removes those ids from group_contact_ids. It deactivates the thread when the current user is
     * left with no membership of any kind.
     */
    public static void sendRemoveRecipientConvRequest(Context context, int type,
            List<String> removedUsers, String threadId,
            STWOperationCallback callback) {

        if (callback != null) {
            // Queued ahead of the local update, exactly as in the admin handler, so callback order
            // relative to the database write is not guaranteed.
            TaskExecutor.execute(new SuccessOrErrorNotifier(type, callback));
        }

        switch (type) {
            case 0:
                ThreadItem threadItem = ThreadDataProvider.getInstance().getThreadById(threadId);
                // A missing thread returns before event 317 is posted, so listeners hear nothing
                // on that path.
                if (threadItem == null) {
                    Logger.d(Pair.create("SmartMSSender", "sendRemoveRecipientConvRequest"), "MESSAGE",
                            "onSuccessed sendRemoveRecipientConvRequest : thread is null");
                    return;
                }
                String groupContactIds = threadItem.getGroupContactIds();
                // When the thread has no group list, nothing is stored or updated and only event
                // 317 below is posted.
                if (groupContactIds != null) {
                    String[] groupContactIdArray = groupContactIds.split(",");
                    // The TreeSet removes duplicates and sorts as strings, so "12,5,12" becomes
                    // {"12","5"} and is later written back as "12,5", because "12" sorts before
                    // "5".
                    TreeSet<String> remainingGroupIds = new TreeSet<>(Arrays.asList(groupContactIdArray));
                    ContentValues threadValues = new ContentValues();
                    // Looked up once and used both as the sender of each service message and in
                    // the single-recipient test further down.
                    String myNumber = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context)
                            .getInternationalNumber();
                    if (removedUsers != null) {
                        for (String removedGroupId : removedUsers) {
                            // Ids the thread does not list are skipped, so an unknown or stale
                            // group id creates no service message and changes no column.
                            if (!containsGroupContact(threadItem, removedGroupId)) {
                                continue;
                            }
                            ServiceMessage serviceMessage = new ServiceMessage();
                            serviceMessage._setThreadId(threadId);
                            serviceMessage._setGroupId(threadItem.getGroupId());
                            serviceMessage._setLocalDate(String.valueOf(System.currentTimeMillis()));
                            // Local and server dates are the same local millisecond value, because
                            // no server time is available on this path.
                            serviceMessage._setServerDate(serviceMessage.getLocalDate());
                            serviceMessage._setMessageType(27);
                            // Long.parseLong throws NumberFormatException for a non-decimal id,
                            // which would end this method before the thread update and the event.
                            serviceMessage._setImpactedGroupId(Long.parseLong(removedGroupId));
                            serviceMessage._setSenderNumber(myNumber);
                            MessageDataProvider.getInstance().addMessage(SdkEnvironment.sdkState.context, serviceMessage);
                            if (!StringUtil.isBlank(groupContactIds)) {
                                remainingGroupIds.remove(removedGroupId);
                            }
                        }
                    }
                    // Written even when no id was removed, so the column is always rewritten in
                    // sorted, de-duplicated form.
                    threadValues.put("group_contact_ids", TextUtils.join(",", remainingGroupIds));
                    String recipientIds = threadItem.getRecipientIds();

                    // an empty group list counts as still being a member
                    boolean isMemberOfRemainingGroup = true;
                    // Looks for a remaining group id among the space-separated contact ids of the
                    // current user's contact. For example, contact ids "3 7" against remaining
                    // {"5","7"} match on "7". The labelled break leaves both loops at the first
                    // match.
                    if (!remainingGroupIds.isEmpty()) {
                        isMemberOfRemainingGroup = false;
                        searchGroups:
                        for (String groupId : remainingGroupIds) {
                            Context appContext = SdkEnvironment.sdkState.context;
                            if (groupId == null) {
                                continue;
                            }
                            // The phone and contact lookups do not depend on groupId, so every
                            // iteration repeats the same query; only the comparison below changes.
                            PhoneItem myPhone = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(appContext);
                            if (myPhone != null) {
                                ContactItem myContact = ContactDataProvider.getInstance()
                                        .getContactBySystemContactId(appContext, myPhone.getSystemContactId());
                                if (myContact != null) {
                                    String contactIds = myContact.getContactIds();
                                    if (!StringUtil.isBlank(contactIds)) {
                                        String[] contactIdArray = TextUtils.split(contactIds, " ");
                                        for (String contactId : contactIdArray) {
                                            if (contactId.equals(groupId)) {
                                                isMemberOfRemainingGroup = true;
                                                break searchGroups;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Admin levels 1 and 2 keep the thread active even when the user belongs to no
                    // remaining group and is not a single recipient.
                    int recipientType = app.messaging3.MessagingManager.getUserAdminLevel(context, myNumber, threadId);
                    // The single-recipient check is a plain substring test of myNumber within the
                    // recipient_ids string, and a null recipient string counts as absent.
                    if (!isMemberOfRemainingGroup && (recipientIds == null || !recipientIds.contains(myNumber))
                            && recipientType != 1 && recipientType != 2) {
                        Logger.d(Pair.create("SmartMSSender", "sendRemoveRecipientConvRequest"), "MESSAGE",
                                "i do not exist in any group in this conversation and i do not exist as a single => set the conversation as inactive");
                        // Only added when all three membership tests fail; otherwise active_group
                        // keeps its stored value.
                        threadValues.put("active_group", 0);
                    }
                    ThreadDataProvider.getInstance().updateThread(SdkEnvironment.sdkState.context, threadItem,
                            threadValues);
                }
                // The payload nests the removed users as the second element of an inner pair whose
                // first element is null.
                MessageEventBusService.getInstance().post(new BusEvent(317, Pair.create(threadId, Pair.create(null, removedUsers))));
                break;
            case 1:
            case 2:
                // Failure types post 318 with only the thread id and leave stored data alone.
                MessageEventBusService.getInstance().post(new BusEvent(318, threadId));
                break;
            default:
                break;
        }
    }


    /**
     * Finds the live VoIP session of the given type that belongs to the thread's group and, if
     * that call is in status 3 and is not a prearranged group call, invites the given participants
     * into it. Session types other than walkie-talkie and conference never match, so those calls
     * return without inviting.
     */
    public static void handleAddParticipantInVoipSession(final Context context,
            final String threadId, final SessionType sessionType,
            final List<PhoneItem> removedUsers, final List<ContactItem> addedUsers) {
        Logger.d(Pair.create("SmartMSSender", "handleAddParticipantInVoipSession"), "MESSAGE",
                "sessionType = " + sessionType);
        STWVCall voipCall = null;

        ThreadItem selectedThread = ThreadDataProvider.getInstance().getThreadById(threadId);

        if (selectedThread != null) {
            if (SessionType.WALKIETALKIE.equals(sessionType)) {
                VoipSessionManager sessionManager = VoipSessionManager.getInstance();
                String groupId = selectedThread.getGroupId();
                if (StringUtil.isBlank(groupId)) {
                    // Only logs; voipCall stays null, so the method ends at the no-session check
                    // below.
                    Logger.w(Pair.create("MCPTTManager", "retrievePttSessionByThreadId"), "ATTACHMENT",
                            "threadGroupId is empty");
                } else {
                    // voipSessions is a ConcurrentLinkedQueue, so this loop tolerates sessions
                    // being added or removed concurrently and sees a weakly consistent snapshot.
                    ConcurrentLinkedQueue<STWVCall> sessions = sessionManager.voipSessions;
                    if (sessions != null && sessions.size() > 0) {
                        for (STWVCall call : sessions) {
                            if (SessionType.WALKIETALKIE == call.getCurrentSessionType()) {
                                // Assumes every session that reports WALKIETALKIE is an
                                // STWPTTCall; any other class would throw ClassCastException here.
                                STWPTTCall pttCall = (STWPTTCall) call;
                                // Channel calls are skipped, and the first non-channel call with
                                // the same group id is the one used.
                                if (!pttCall.isChannel() && groupId.equals(call.getGroupId())) {
                                    voipCall = pttCall;
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (SessionType.CONFERENCE.equals(sessionType)) {
                VoipSessionManager sessionManager = VoipSessionManager.getInstance();
                String groupId = selectedThread.getGroupId();
                if (StringUtil.isBlank(groupId)) {
                    Logger.w(Pair.create("MCPTTManager", "retrieveConferenceSessionByThreadId"), "ATTACHMENT",
                            "threadGroupId is empty");
                } else {
                    ConcurrentLinkedQueue<STWVCall> sessions = sessionManager.voipSessions;
                    if (sessions != null && sessions.size() > 0) {
                        for (STWVCall call : sessions) {
                            if (SessionType.CONFERENCE == call.getCurrentSessionType()
                                    && groupId.equals(call.getGroupId())) {
                                // The cast assumes conference sessions are STWConferenceCall
                                // instances; the first one whose group id matches is taken.
                                voipCall = (STWConferenceCall) call;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Reached by a missing thread, a blank group id, an unsupported session type or no
        // matching session, and all of them only log.
        if (voipCall == null) {
            Logger.d(Pair.create("SmartMSSender", "handleAddParticipantInVoipSession"), "MESSAGE",
                    "No active session for thread with threadId = " + threadId);
            return;
        }
        // Any status other than 3 leaves the session untouched and logs nothing.
        if (voipCall.getCallStatus() == 3) {
            if (!voipCall.isPrearrangedGroupCall()) {
                SipVoipManager.getInstance().inviteParticipants(context, removedUsers, addedUsers, false,
                        null, voipCall, null);
            } else {
                Logger.d(Pair.create("SmartMSSender", "handleAddParticipantInVoipSession"), "MESSAGE",
                        "do not add addedUsers in voip session when call is prearranged group call");
            }
        }
    }


    /**
     * Records a participant leaving or being removed, entirely in local storage. A blank
     * removedMsisdn produces message type 4 whose impacted number is the account user name.
     * Otherwise it produces type 27 for that number. The number is then dropped from recipient_ids
     * and regular_admins, and for type 4 the thread is also deactivated.
     */
    public static void sendServiceMessage(final Context context,
            final String threadId, final String removedMsisdn,
            final Date serverDate) {

        // Both dates are epoch milliseconds as strings; without serverDate the server date equals
        // the local one, and with it the server date is serverDate.getTime().
        String localTimestamp = String.valueOf(System.currentTimeMillis());
        String timestamp = localTimestamp;
        if (serverDate != null) {
            timestamp = String.valueOf(serverDate.getTime());
        }

        ThreadItem threadItem = ThreadDataProvider.getInstance().getThreadById(
                threadId);
        // A missing thread stops the method before anything is stored.
        if (threadItem == null) {
            Logger.w(Pair.create("SmartMSSender", "handleServiceMessageResultCallBack"), "MESSAGE",
                    "thread is null");
            return;
        }

        // A fresh UUID per call means repeated calls store separate service messages rather than
        // replacing one.
        String uuid = UUID.randomUUID().toString();

        ServiceMessage serviceMessage = new ServiceMessage();

        serviceMessage._setThreadId(threadId);

        if (threadItem.getGroupId() != null) {
            serviceMessage._setGroupId(threadItem.getGroupId());
        }

        serviceMessage._setUuid(uuid);
        serviceMessage._setLocalDate(localTimestamp);
        serviceMessage._setServerDate(timestamp);
        // senderMsisdn becomes the user whose departure is recorded, either the removed number or
        // the own user name, and is used for the sender lookup and every thread change below.
        String senderMsisdn = removedMsisdn;
        if (StringUtil.isBlank(senderMsisdn)) {
            senderMsisdn = AccountManager.INSTANCE.getUserName(context);
            serviceMessage._setImpactedUserNumber(senderMsisdn);
            serviceMessage._setMessageType(4);
        } else {
            Logger.d(Pair.create("SmartMSSender", "sendLeaveGroupRequest"), "MESSAGE",
                    "removedMsisdn = " + removedMsisdn);
            serviceMessage._setImpactedUserNumber(removedMsisdn);
            serviceMessage._setMessageType(27);
        }
        PhoneItem myPhone = PhoneDataProvider.getInstance().getPhoneByNumber(senderMsisdn);
        // When no phone row matches that number, the method returns before storing the message or
        // touching the thread.
        if (myPhone == null) {
            return;
        }
        // The sender number is the international form of the departing user's phone, not
        // necessarily the current user's.
        serviceMessage._setSenderNumber(myPhone.getInternationalNumber());
        MessageDataProvider.getInstance().addMessage(SdkEnvironment.sdkState.context, serviceMessage);

        String recipientsMsisdn = threadItem.getRecipientIds();
        ContentValues threadValues = new ContentValues();

        // remove the impacted msisdn from recipients string
        if (!StringUtil.isBlank(recipientsMsisdn)) {
            threadValues.put(
                    "recipient_ids",
                    RecipientUtil.removeRecipientNumber(recipientsMsisdn,
                            senderMsisdn));
        } else {
            // A blank recipient string is written back as it was, so null stays null.
            threadValues.put("recipient_ids",
                    recipientsMsisdn);
        }
        // call_in_progress is reset for both message types.
        threadValues.put("call_in_progress",
                0);

        if (serviceMessage.getMessageType() == 4) {
            threadValues.put("active_group",
                    0);

            // admin_initiator is cleared only when it is set and matches the departing number
            // after trimming.
            if (!StringUtil.isBlank(threadItem.getAdminInitiator()) && StringUtil.equalsTrimmed(threadItem.getAdminInitiator(), senderMsisdn)) {
                threadValues.putNull("admin_initiator");
            }
        }

        // update REGULAR_ADMINS
        if (!StringUtil.isBlank(threadItem.getRegularAdmin())) {
            // The new admin list is computed from the thread id, not from the string read above,
            // with the departing number removed.
            String updatedRegularAdmins = RecipientUtil.getRegularAdminsExcluding(threadItem.getId(), senderMsisdn);
            threadValues.put("regular_admins", updatedRegularAdmins);
        }

        // All collected columns are written in one update.
        ThreadDataProvider.getInstance().updateThread(SdkEnvironment.sdkState.context, threadItem, threadValues);
    }


    /**
     * Stores a new attachment_status. For status 5 on an attachment of type 2 whose transfer type
     * is not 0, it also extracts a video frame. That frame is saved as an encrypted thumbnail, and
     * extra is set to JSON holding fileName and, when saving succeeds, big_thumabnail_path.
     */
    public static void updateAttachmentStatus(BaseAttachment attachment, int status) {
        // A null attachment returns without any database write.
        if (attachment == null) {
            return;
        }

        ContentValues attachmentValues = new ContentValues();
        attachmentValues.put("attachment_status", status);

        if (status == 5) {
            if (attachment.getAttachmentType() == 2) {
                // generate thumbnail for video
                if (attachment.getTransferType() != 0) {
                    String attachmentPath = attachment.getAttachmentPath();
                    Logger.d(Pair.create("SmartMSSender", "sendNetMessage"), "SERVICE",
                            "attachment = " + attachment.toString());
                    if (!StringUtil.isBlank(attachmentPath)) {
                        try {
                            // When no frame can be read, extra still gets fileName but no
                            // thumbnail path.
                            Bitmap bigThumb = CommonUtil.getVideoFrame(SdkEnvironment.sdkState.context,
                                    attachmentPath, attachment.getExtension());
                            JsonObject genExtraBuilder = new JsonObject();
                            genExtraBuilder.addProperty(
                                    "fileName",
                                    attachment.getFileName());

                            if (bigThumb != null) {
                                // A random file name makes each call produce a new file, for
                                // example <thumbnails dir>/<uuid>_thumb.jpg.
                                String fileName = UUID.randomUUID().toString();
                                String bigThumbPath = AppStorage.getThumbnailsDir()
                                        + File.separator
                                        + fileName
                                        + "_thumb.jpg";
                                File bigThumbFile = SecureFile.createSecureFile(bigThumbPath);
                                // When the secure file cannot be created, the thumbnail is skipped
                                // but extra with fileName is still stored.
                                if (bigThumbFile != null) {

                                    CountingOutputStream out = CommonUtil
                                            .compressBitmap(90, bigThumb);
                                    if (out == null) {
                                        Logger.e(Pair.create("SmartMSSender", "updateDB"),
                                                "MESSAGE",
                                                "OutputStream is null");
                                        // This return, and the one on a null byte array below,
                                        // leaves the method before the final update, so neither
                                        // the status nor extra is written in that case.
                                        return;
                                    }
                                    byte[] byteArray = out
                                            .getBufferedData();
                                    FileUtils.closeQuietly(out);

                                    if (byteArray == null) {
                                        return;
                                    }

                                    try {
                                        // A failed write is only logged; the thumbnail path is
                                        // still added to extra afterwards.
                                        new SecureFileStorage().write(byteArray, bigThumbFile.getPath(), false);
                                    } catch (IOException | GeneralSecurityException e) {
                                        Logger.e(Pair.create("SmartMSSender", "updateDB"), e,
                                                "MESSAGE",
                                                "Error when trying to write data");
                                    }

                                    // The key is used exactly as spelled, and any reader of extra
                                    // must use the same spelling.
                                    genExtraBuilder.addProperty(
                                            "big_thumabnail_path",
                                            bigThumbFile.getAbsolutePath());
                                }
                            }

                            // An exception anywhere in this block skips this put, but the catch
                            // swallows it, so the status update below still runs.
                            attachmentValues.put(
                                    "extra",
                                    genExtraBuilder.toString());

                        } catch (Exception e) {
                            // Ignore
                        }
                    }
                }
            }
        }
        AttachmentDataProvider.getInstance().updateAttachment(SdkEnvironment.sdkState.context, attachment, attachmentValues);
    }


    /**
     * Maps a send result onto the stored message's box_type: 0 becomes 2, and 1 or 2 becomes 5.
     * The stored row is looked up again by UUID rather than using the passed object.
     */
    public static void updateMessageBoxType(MgmMessage mgmMessage, int boxType) {
        if (mgmMessage == null) {
            Logger.w(Pair.create("SmartMSSender", "updateMessageBoxType"), "MESSAGE",
                    "message is null");
            return;
        }

        BaseMessage message = MessageDataProvider.getInstance().getMessageByUUID(
                mgmMessage.getUuid());
        ContentValues values = new ContentValues();
        // Any other boxType leaves values empty, so the update below receives no columns.
        switch (boxType) {
            case 0:
                values.put("box_type", 2);
                break;
            case 1:
                values.put("box_type", 5);
                break;
            case 2:
                values.put("box_type", 5);
                break;
            default:
                break;
        }
        MessageDataProvider.getInstance().updateMessage(SdkEnvironment.sdkState.context,
                message, values, false);
    }


    /**
     * Result of a service message request (0 success with the server date, 1 error, 2 failure):
     * the callback is told, and a sent message is stamped with the local and server dates and the
     * own number and stored.
     */
    public static void handleServiceMessageRequestResult(ServiceMessage serviceMessage, int type,
            String serverDate, STWOperationCallback callbackListener) {
        Logger.d(Pair.create("SmartMSSender", "handleServiceMessageResultCallBack"), "MESSAGE",
                "type = " + type);

        // The notifier runs on the executor independently of the storage work below.
        if (callbackListener != null) {
            TaskExecutor.execute(new ServiceResultNotifier(type, callbackListener));
        }

        switch (type) {
            case 0:
                // Both dates are epoch milliseconds; the server date falls back to the local time
                // when serverDate is blank.
                String timestampLocal = String.valueOf(System.currentTimeMillis());
                String timestampServer = timestampLocal;
                if (!StringUtil.isBlank(serverDate)) {
                    timestampServer = String.valueOf(DateUtil.parseDate(serverDate).getTime());
                }
                serviceMessage._setServerDate(timestampServer);
                serviceMessage._setLocalDate(timestampLocal);
                // The sender is always the current phone, created if missing, and the message is
                // stored only on success.
                serviceMessage._setSenderNumber(PhoneDataProvider.getInstance().getOrCreateCurrentPhone(SdkEnvironment.sdkState.context).getInternationalNumber());
                MessageDataProvider.getInstance().addMessage(SdkEnvironment.sdkState.context, serviceMessage);
                break;
            // Error and failure results are only logged; the message is not stored.
            case 1:
                Logger.e(Pair.create("SmartMSSender", "handleServiceMessageResultCallBack"), "MESSAGE",
                        "send service message error");
                break;
            case 2:
                Logger.e(Pair.create("SmartMSSender", "handleServiceMessageResultCallBack"), "MESSAGE",
                        "send service message failed ");
                break;
            default:
                break;
        }
    }

    /**
     * Handles the result of a close-group request. On success it stores the message, clears
     * call_in_progress on the thread found by group id and, for message type 30, marks the thread
     * closed and inactive and posts 330. Type 1 and type 2 results post 331 for type 30 messages
     * and store nothing.
     */
    public static void handleCloseGroupRequestResult(ServiceMessage serviceMessage, int type,
            String serverDate, STWOperationCallback callbackListener) {
        Logger.d(Pair.create("SmartMSSender", "handleCloseGroupRequestResultCallBack"), "MESSAGE",
                "type = " + type);

        if (callbackListener != null) {
            TaskExecutor.execute(new ServiceResultNotifier(type, callbackListener));
        }

        switch (type) {
            case 0:
                String timestampLocal = String.valueOf(System.currentTimeMillis());
                String timestampServer = timestampLocal;
                if (!StringUtil.isBlank(serverDate)) {
                    timestampServer = String.valueOf(DateUtil.parseDate(serverDate).getTime());
                }
                serviceMessage._setServerDate(timestampServer);
                serviceMessage._setLocalDate(timestampLocal);

                // Give sender number to msg
                serviceMessage._setSenderNumber(PhoneDataProvider.getInstance().getOrCreateCurrentPhone(SdkEnvironment.sdkState.context).getInternationalNumber());
                MessageDataProvider.getInstance().addMessage(SdkEnvironment.sdkState.context, serviceMessage);
                ThreadDataProvider threadDataProvider = ThreadDataProvider.getInstance();

                // The thread is found through the message's group id, not a thread id.
                ThreadItem threadItem = threadDataProvider.getThreadByGroupId(serviceMessage.getGroupId());
                // The message has already been stored, so it stays saved even when no thread
                // matches.
                if (threadItem == null) {
                    Logger.d(Pair.create("SmartMSSender", "handleServiceMessageResultCallBack"), "MESSAGE",
                            "onSuccessed CloseGroupRequest : thread is null");
                    // threadItem.getId() prerequires threadItem != null
                    return;
                }
                ContentValues threadValues = new ContentValues();
                threadValues.put("call_in_progress",
                        0);
                // is_closed and active_group change only for type 30; other types just clear
                // call_in_progress.
                if (serviceMessage.getMessageType() == 30) {
                    threadValues.put("is_closed",
                            1);
                    threadValues.put("active_group",
                            0);
                }
                ThreadDataProvider.getInstance().updateThread(SdkEnvironment.sdkState.context, threadItem, threadValues);

                if (serviceMessage.getMessageType() == 30) {
                    Logger.d(Pair.create("SmartMSSender", "handleServiceMessageResultCallBack"), "MESSAGE",
                            "Send MESSAGE_TYPE_SERVICE_GROUP_CONVERSATION_CLOSED action");

                    // Posted after the thread update, so listeners reading the thread see it
                    // already closed.
                    MessageEventBusService.getInstance().post(new BusEvent(330, threadItem.getId()));
                }
                break;
            case 1:
                Logger.e(Pair.create("SmartMSSender", "handleServiceMessageResultCallBack"), "MESSAGE",
                        "send service message error");
                ThreadItem threadItemForError = ThreadDataProvider.getInstance().getThreadByGroupId(serviceMessage.getGroupId());
                if (threadItemForError == null) {
                    Logger.d(Pair.create("SmartMSSender", "handleServiceMessageResultCallBack"), "MESSAGE",
                            "onError CloseGroupRequest : thread is null");
                    // threadItem.getId() prerequires threadItem != null
                    return;
                }

                // Only type 30 failures post 331; other message types end silently after the
                // thread lookup.
                if (serviceMessage.getMessageType() == 30) {
                    MessageEventBusService.getInstance().post(
                            new BusEvent(331, threadItemForError.getId()));
                }

                break;
            case 2:
                Logger.e(Pair.create("SmartMSSender", "handleServiceMessageResultCallBack"), "MESSAGE",
                        "send service message failed ");
                ThreadItem threadItemForFailed = ThreadDataProvider.getInstance().getThreadByGroupId(
                        serviceMessage.getGroupId());

                if (threadItemForFailed == null) {
                    Logger.d(Pair.create("SmartMSSender", "handleServiceMessageResultCallBack"), "MESSAGE",
                            "onFailed CloseGroupRequest : thread is null");
                    // threadItem.getId() prerequires threadItem != null
                    return;
                }

                // Same handling as the error case above.
                if (serviceMessage.getMessageType() == 30) {
                    MessageEventBusService.getInstance().post(
                            new BusEvent(331, threadItemForFailed.getId()));
                }

                break;
            default:
                break;
        }
    }


    /**
     * Parses the added-users string into group ids and numbers, then resolves them into contacts
     * and phones. The first result list, contacts, is treated as added and the second, phones, as
     * removed. These are forwarded to the walkie-talkie and conference handlers, each only when
     * its preference is on.
     */
    public static void addParticipantInVoipSession(
            String addedUsers, String threadId) {

        Logger.d(Pair.create("SmartMSSender", "addParticipantInVoipSession"), "MESSAGE",
                "check if need to add participants in VoIP session for conversation with threadId = "
                        + threadId);
        // get Added and Removed users
        List<ContactItem> addedUsersFromVoipSession = null;
        List<PhoneItem> removedUsersFromVoipSession = null;

        // Uses app.util.RecipientUtil, written out in full because the imported RecipientUtil is
        // the app.media one.
        Pair<ArrayList<Long>, ArrayList<String>> addedUsersAndremovedUsersPairFromVoip = app.util.RecipientUtil
                .parseGroupIdAndRecipient(addedUsers);
        Pair<ArrayList<ContactItem>, ArrayList<PhoneItem>> addedUsersAndRemovedUsersPairList =
                app.util.RecipientUtil
                        .retrieveGroupContactAndRecipient(
                                SdkEnvironment.sdkState.context, addedUsersAndremovedUsersPairFromVoip);
        // A null result leaves both lists null, and they become empty just below.
        if (addedUsersAndRemovedUsersPairList != null) {
            addedUsersFromVoipSession = addedUsersAndRemovedUsersPairList.first;
            removedUsersFromVoipSession = addedUsersAndRemovedUsersPairList.second;
        }

        if (addedUsersFromVoipSession == null) {
            addedUsersFromVoipSession = new ArrayList<>();
        }
        if (removedUsersFromVoipSession == null) {
            removedUsersFromVoipSession = new ArrayList<>();
        }

        // Nothing is forwarded when both lists are empty; with both preferences on, the handler
        // runs once per session type.
        if (removedUsersFromVoipSession.size() > 0
                || addedUsersFromVoipSession.size() > 0) {
            // Add new added users to existing session
            if (PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getBoolean("AllowWalkieTalkie", false)) {
                handleAddParticipantInVoipSession(SdkEnvironment.sdkState.context, threadId, SessionType.WALKIETALKIE,
                        removedUsersFromVoipSession, addedUsersFromVoipSession);
            }
            if (PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getBoolean("AllowAudioConference", false)) {
                handleAddParticipantInVoipSession(SdkEnvironment.sdkState.context, threadId, SessionType.CONFERENCE,
                        removedUsersFromVoipSession, addedUsersFromVoipSession);
            }
        }
    }

    /**
     * Handles the result of a leave or remove request. On success the departing user is the parsed
     * removed number for type 27 or the own user name for type 4. That user is stored as a service
     * message and dropped from the thread, and event 21 or 317 follows. Type 1 and type 2 results
     * post 22 or 318.
     */
    public static void handleLeaveGroupRequestResult(ServiceMessage serviceMessage, int type,
            String serverDate, STWOperationCallback callbackListener) {
        Logger.d(Pair.create("SmartMSSender", "handleLeaveGroupRequestResultCallBack"), "MESSAGE",
                "type = " + type);

        if (callbackListener != null) {
            // This handler uses OperationResultNotifier, whereas the other service handlers use
            // ServiceResultNotifier.
            TaskExecutor.execute(new OperationResultNotifier(type, callbackListener));
        }

        switch (type) {
            case 0:
                String users = null;
                if (serviceMessage.getMessageType() == 27) {
                    Pair<?, ?> removedMsisdnPair = serviceMessage.parseRemovedMsisdn();
                    // The cast assumes the parsed pair holds a String in second; another type
                    // would throw ClassCastException.
                    users = (String) removedMsisdnPair.second;
                } else if (serviceMessage.getMessageType() == 4) {
                    users = AccountManager.INSTANCE.getUserName(SdkEnvironment.sdkState.context);
                }

                // Give sender number to msg
                PhoneItem myPhone = PhoneDataProvider.getInstance().getPhoneByNumber(users);

                // Any message type other than 27 or 4 leaves users null, so nothing is stored and
                // no event is posted.
                if (users != null && myPhone != null) {
                    // The old local date is copied into the server date before the local date is
                    // overwritten below. A parsed serverDate then replaces it, and reversing these
                    // steps would lose the original local time.
                    serviceMessage._setServerDate(serviceMessage.getLocalDate());
                    if (!StringUtil.isBlank(serverDate)) {
                        serviceMessage._setServerDate(String.valueOf(DateUtil.parseDate(serverDate).getTime()));
                    }
                    serviceMessage._setLocalDate(String.valueOf(System.currentTimeMillis()));
                    serviceMessage._setSenderNumber(myPhone.getInternationalNumber());

                    MessageDataProvider.getInstance().addMessage(SdkEnvironment.sdkState.context, serviceMessage);

                    ThreadItem threadItem = ThreadDataProvider.getInstance().getThreadByGroupId(
                            serviceMessage.getGroupId());

                    // The service message has already been stored even when the thread is missing.
                    if (threadItem == null) {
                        Logger.d(Pair.create("SmartMSSender", "handleServiceMessageResultCallBack"), "MESSAGE",
                                "onSuccessed LeaveGroupRequest : thread is null");
                        // threadItem.getId() prerequires threadItem != null
                        return;
                    }

                    String recipientsMsisdn = threadItem.getRecipientIds();
                    ContentValues threadValues = new ContentValues();

                    // remove sender's msisdn from recipients string
                    if (!StringUtil.isBlank(recipientsMsisdn)) {
                        threadValues.put(
                                "recipient_ids",
                                RecipientUtil.removeRecipientNumber(recipientsMsisdn,
                                        users));
                    } else {
                        threadValues.put(
                                "recipient_ids",
                                recipientsMsisdn);
                    }
                    threadValues.put("call_in_progress",
                            0);

                    // Only a type 4 departure deactivates the thread and clears a matching
                    // admin_initiator.
                    if (serviceMessage.getMessageType() == 4) {
                        threadValues.put("active_group",
                                0);

                        if (!StringUtil.isBlank(threadItem.getAdminInitiator()) && StringUtil.equalsTrimmed(threadItem.getAdminInitiator(), users)) {
                            threadValues.putNull("admin_initiator");
                        }
                    }

                    // update REGULAR_ADMINS
                    if (!StringUtil.isBlank(threadItem.getRegularAdmin())) {
                        String updatedRegularAdmins = RecipientUtil.getRegularAdminsExcluding(threadItem.getId(), users);
                        threadValues.put("regular_admins", updatedRegularAdmins);
                    }

                    ThreadDataProvider.getInstance().updateThread(SdkEnvironment.sdkState.context,
                            threadItem, threadValues);

                    if (serviceMessage.getMessageType() == 4) {
                        Logger.d(Pair.create("SmartMSSender", "handleServiceMessageResultCallBack"), "MESSAGE",
                                "Send LEAVE_GROUP_REQUEST_COMPLETED action");
                        // Type 4 posts 21 with the thread id; type 27 posts 317 with a one-element
                        // removed list in the first slot of the inner pair.
                        MessageEventBusService.getInstance().post(new BusEvent(21, threadItem.getId()));
                    } else {
                        Logger.d(Pair.create("SmartMSSender", "handleServiceMessageResultCallBack"), "MESSAGE",
                                "Send REMOVE_FROM_GROUP_REQUEST_COMPLETED action");
                        List<String> removedUsers = new ArrayList<>();
                        removedUsers.add(users);
                        Pair<List<String>, List<String>> userPair =
                                new Pair<List<String>, List<String>>(
                                        removedUsers, null);
                        MessageEventBusService.getInstance().post(new BusEvent(
                                317, Pair.create(threadItem
                                .getId(), userPair)));
                    }
                }
                break;
            case 1:
                Logger.e(Pair.create("SmartMSSender", "handleServiceMessageResultCallBack"), "MESSAGE",
                        "send service message error : error code ");
                ThreadItem threadItemForErrorCase = ThreadDataProvider.getInstance()
                        .getThreadByGroupId(
                                serviceMessage.getGroupId());

                if (threadItemForErrorCase == null) {
                    Logger.d(Pair.create("SmartMSSender", "handleServiceMessageResultCallBack"), "MESSAGE",
                            "onError LeaveGroupRequest : thread is null");
                    // threadItem.getId() prerequires threadItem != null
                    return;
                }

                // Type 4 failures post 22 and every other type posts 318, both with the thread id.
                if (serviceMessage.getMessageType() == 4) {
                    MessageEventBusService.getInstance().post(new BusEvent(22,
                            threadItemForErrorCase.getId()));
                } else {
                    MessageEventBusService.getInstance().post(new BusEvent(
                            318,
                            threadItemForErrorCase.getId()));
                }
                break;
            case 2:
                Logger.e(Pair.create("SmartMSSender", "handleServiceMessageResultCallBack"), "MESSAGE",
                        "send service message failed ");
                ThreadItem threadItemForFailedCase = ThreadDataProvider.getInstance()
                        .getThreadByGroupId(
                                serviceMessage.getGroupId());

                if (threadItemForFailedCase == null) {
                    Logger.d(Pair.create("SmartMSSender", "handleServiceMessageResultCallBack"), "MESSAGE",
                            "onFailed LeaveGroupRequest : thread is null");
                    // threadItem.getId() prerequires threadItem != null
                    return;
                }

                // Same split as the error case above.
                if (serviceMessage.getMessageType() == 4) {
                    MessageEventBusService.getInstance().post(new BusEvent(22,
                            threadItemForFailedCase.getId()));
                } else {
                    MessageEventBusService.getInstance().post(new BusEvent(
                            318,
                            threadItemForFailedCase.getId()));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Update message with updated recipient numbers in thread
     *
     * @param request
     * @param callback
     */
    public final void updateRecipientsMessage(MessageRequest2 request,
            RequestCallback callback) {

        // The callback is bound to this sender and the request, and together with a resolver
        // created with 2 it forms the context queued by sendNetMessage.
        MessageRequestCallback messageRequestCallback =
                new MessageRequestCallback(
                        this, request);
        ResponseResolver messageResponseResolver = new ResponseResolver(
                2);
        RequestContext requestContext = new RequestContext(
                request, messageRequestCallback, messageResponseResolver);
        MgmMessage mgmMessage = request.message;
        // The VoIP participant update runs only for display type 0 with non-blank added users, and
        // it runs before anything is sent.
        if (mgmMessage.getVoipDisplayMessageType() == 0) {
            if (!StringUtil.isBlank(mgmMessage.getAddedUsers())) {
                String addedUsers = mgmMessage.getAddedUsers();
                String threadId = mgmMessage.getThreadId();
                addParticipantInVoipSession(addedUsers, threadId);
            }
        }
        Logger.d(Pair.create("SmartMSSender", "updateRecipientsMessage"), "MESSAGE",
                "update Recipients Message ");
        String threadId = request.message.getThreadId();
        Logger.d(Pair.create("SmartMSSender", "updateRecipientsMessage"), "MESSAGE",
                "threadId = " + threadId);
        // The message's single_recipients and group_recipients are overwritten with the thread's
        // current recipient and group strings; a blank id or missing thread skips this without
        // stopping the send.
        if (!StringUtil.isBlank(threadId)) {
            ThreadItem threadItem = ThreadDataProvider.getInstance()
                    .getThreadById(threadId);
            Logger.d(Pair.create("SmartMSSender", "updateRecipientsMessage"), "MESSAGE",
                    "threadItem = " + threadItem);
            if (threadItem != null) {
                ContentValues values = new ContentValues();
                values.put("single_recipients",
                        threadItem.getRecipientIds());
                values.put("group_recipients",
                        threadItem.getGroupContactIds());
                MessageDataProvider.getInstance().updateMessage(SdkEnvironment.sdkState.context,
                        request.message, values, true);
            }
        }

        // Called on every path, whatever happened to the recipient update above.
        sendNetMessage(requestContext, callback);
    }

    /**
     * Send message and update UI if needed
     *
     * @param recipientsIds
     * @param contactIds
     * @param baseMessage
     * @param isResend
     * @param requestId
     * @param callback
     * @param completionCallback
     */
    public final void sendMessage(
            List<PhoneItem> recipientsIds,
            List<ContactItem> contactIds, BaseMessage baseMessage, boolean isResend,
            String requestId, final RequestCallback callback, final CompletionCallback completionCallback) {

        // Sends one message according to its class type: 1 MgmMessage, 2 SMS, 3 MMS, 4 service
        // message. Only MgmMessages are stored here and reported through completionCallback.
        Logger.d(Pair.create("SmartMSSender", "sendMessage"), "MESSAGE",
                "sendMessage retry:" + isResend + " uuid:" + requestId);

        // Empty recipients are only logged; the message still goes through the switch below.
        if ((recipientsIds == null || recipientsIds.isEmpty())
                && (contactIds == null || contactIds.isEmpty())) {
            Logger.d(Pair.create("SmartMSSender", "sendMessage"), "MESSAGE",
                    "sendMessage : recipients and contactGroupBusiness are null/empty");
        }

        if (baseMessage == null) {
            Logger.d(Pair.create("SmartMSSender", "sendMessage"), "MESSAGE",
                    "sendMessage : message is null");
            // MessageNullNotifier is queued only when a completion callback exists, and the
            // request callback is never used on this path.
            if (completionCallback != null) {
                TaskExecutor.execute(new MessageNullNotifier(completionCallback));
            }
            return;
        }

        switch (baseMessage.getClassInstanceType()) {
            case 1:
                Logger.d(Pair.create("SmartMSSender", "sendMessage"), "MESSAGE",
                        "sendMessage : MgmMessage");
                MgmMessage mgmMessage = (MgmMessage) baseMessage;
                // Without an authenticated user the message is neither stored nor sent, and only
                // the completion callback hears about it.
                if (!AccountManager.INSTANCE.isUserAuthenticated(SdkEnvironment.sdkState.context)) {
                    Logger.w(Pair.create("SmartMSSender", "sendMgm"), "MESSAGE",
                            "Application is not active to send SIP message!");
                    if (completionCallback != null) {
                        TaskExecutor.execute(new NotLoggedInNotifier(completionCallback));
                    }
                    break;
                } else {
                    MessageRequest2 request = new MessageRequest2(SdkEnvironment.sdkState.context);
                    request.message = mgmMessage;
                    // The recipient and group lists are passed through ListUtils.copyList into the
                    // request rather than stored directly.
                    request.recipients = ListUtils.copyList(recipientsIds);
                    request.groups = ListUtils.copyList(contactIds);
                    // A resend skips storing and the completion callback and goes straight to the
                    // recipient update and send.
                    if (isResend) {
                        updateRecipientsMessage(request, callback);
                    } else {
                        // A draft, box type 3, is moved to box type 4 along with the columns the
                        // composer may have changed. Any other message is stored as new with box
                        // type 6.
                        if (mgmMessage.getBoxType() == 3) {
                            Logger.d(Pair.create("SmartMSSender",
                                            "saveMgmMessage"),
                                    "MESSAGE",
                                    "saveMgmMessage : update draft message to send"
                            );
                            ContentValues values = new ContentValues();

                            // Update draft message to be sent
                            mgmMessage._setBoxType(4);

                            values.put(
                                    "box_type",
                                    4);
                            values.put(
                                    "message_type",
                                    mgmMessage.getMessageType());
                            values.put(
                                    "fallback_uuid",
                                    mgmMessage.getFallbackUuid());
                            values.put("ref_attachment_id",
                                    mgmMessage.getAttachmentId());
                            values.put(
                                    "requires_ack",
                                    mgmMessage.isRequiresAck() ? 1 : 0);
                            values.put(
                                    "device_tilt_angle",
                                    mgmMessage.getDeviceTiltAngle());
                            values.put(
                                    "request_read_receipt",
                                    mgmMessage.isRequestReadReceipt() ? 1 : 0);
                            MessageDataProvider.getInstance().updateMessage(SdkEnvironment.sdkState.context,
                                    mgmMessage, values, true);
                        } else {
                            Logger.d(Pair.create("SmartMSSender", "saveMgmMessage"), "MESSAGE",
                                    "saveMgmMessage : add message to send");
                            mgmMessage._setBoxType(6);
                            MessageDataProvider.getInstance().addMessage(SdkEnvironment.sdkState.context, mgmMessage);
                        }
                        // The completion callback is queued before the network send starts:
                        // TaskRunnable with 19 when the thread exists, otherwise
                        // MessageErrorRunnable with 2.
                        if (completionCallback != null) {
                            ThreadItem threadItem = ThreadDataProvider.getInstance().getThreadById(
                                    mgmMessage.getThreadId());
                            if (threadItem != null) {
                                TaskExecutor.execute(new TaskRunnable(
                                        completionCallback, threadItem, 19, mgmMessage));
                            } else {
                                TaskExecutor.execute(new MessageErrorRunnable(
                                        completionCallback, 2));
                            }
                        }

                        updateRecipientsMessage(request, callback);
                    }
                }
                break;
            case 2:
                Logger.d(Pair.create("SmartMSSender", "sendMessage"), "MESSAGE",
                        "sendMessage : SmsMessage");
                SmsMessage smsMessage = (SmsMessage) baseMessage;
                // The phones' international numbers are joined with ";" for the SMS helper;
                // contact groups are not used for SMS.
                String recipientsString = RecipientUtil.joinInternationalNumbers(";", recipientsIds);
                Context context = SdkEnvironment.sdkState.context;
                String body = smsMessage.getBody();
                // Neither callback is invoked on the SMS path.
                SmsManagerHelper.getInstance().sendSms(context, recipientsString, body);
                break;
            case 3:
                Logger.d(Pair.create("SmartMSSender", "sendMessage"), "MESSAGE",
                        "sendMessage : MmsMessage");
                MmsMessage mmsMessage = (MmsMessage) baseMessage;

                // MMS sending only logs, and neither callback is invoked.
                Logger.d(Pair.create("SmartMSSender", "sendMms"), "MESSAGE",
                        "sendMms is not implemented !!");
                break;

            case 4:
                Logger.d(Pair.create("SmartMSSender", "sendMessage"), "MESSAGE",
                        "sendMessage : ServiceMessage");
                // Only message type 23 is sent; any other service message type ends with just the
                // log line above.
                if (baseMessage.getMessageType() == 23) {
                    Logger.d(Pair.create("SmartMSSender", "sendMessage"), "MESSAGE",
                            "sendMessage : messageType = MESSAGE_TYPE_SERVICE_GROUP_CONVERSATION_NAME_UPDATE");
                    ServiceMessage serviceMessage = (ServiceMessage) baseMessage;
                    ConversationRequest request = new ConversationRequest(
                            SdkEnvironment.sdkState.context, serviceMessage,
                            recipientsIds, contactIds);
                    // Response handling uses its own SipResponseCallback created with 7 and a
                    // resolver created with 5, and null is passed as the request callback, so the
                    // caller's callbacks are not involved.
                    SipResponseCallback requestCallback = new SipResponseCallback(serviceMessage,
                            7);
                    ResponseResolver responseResolver = new ResponseResolver(
                            5);
                    RequestContext requestContext = new RequestContext(request,
                            requestCallback, responseResolver);
                    sendNetMessage(requestContext, null);
                }

                break;
            default:
                Logger.d(Pair.create("SmartMSSender", "sendMessage"), "MESSAGE",
                        "sendMessage : unknown message type !");
                break;
        }
    }


    /**
     * Send net message according to its request type
     *
     * @param requestContext
     * @param callback
     */
    public final void sendNetMessage(RequestContext requestContext,
            RequestCallback callback) {

        BaseRequest request = requestContext.request;
        // requestTypeOf returns 3 when an attachment must be transferred first and 2 when the
        // request goes straight onto the SIP queue; other values fall to the default and do
        // nothing.
        int type = requestTypeOf(request);

        Logger.d(Pair.create("SmartMSSender", "sendNetMessage"), "SERVICE",
                "send message with requestType : " + type);
        switch (type) {
            case 2:
                SipManager.getInstance().addRequest(requestContext);
                break;
            case 3:
                BaseAttachment attachment = null;
                // The attachment is found by request code, 17 for a message request and 2 for a
                // downloaded-attachment request. A type 3 request with any other code leaves
                // attachment null and nothing happens.
                if (request.getRequestCode() == 17) {
                    MessageRequest2 messageRequest = (MessageRequest2) request;
                    MgmMessage mgmMessage = messageRequest.message;
                    if (mgmMessage != null
                            && (mgmMessage.getAttachment() != null || !StringUtil
                            .isBlank(mgmMessage.getAttachmentId()))) {
                        // The attachment is read again from storage by id, even when the message
                        // carries an attachment object.
                        attachment = AttachmentDataProvider.getInstance()
                                .getAttachmentById(mgmMessage.getAttachmentId());
                        if (attachment != null) {
                            // Links the in-memory attachment to the message's row id for the
                            // transfer that follows.
                            attachment.setMessageId(mgmMessage.getId());
                        }
                    }
                } else if (request.getRequestCode() == 2) {
                    AttachmentDownloadedRequest attachmentRequest =
                            (AttachmentDownloadedRequest) request;
                    attachment = attachmentRequest.attachment;
                }
                if (attachment != null) {
                    int type1 = attachment.getTransferType();
                    // A blank request id gets a fresh UUID written to storage before the transfer
                    // is started.
                    if (StringUtil.isBlank(attachment.getRequestId())) {
                        ContentValues values = PreferenceStore
                                .contentValuesOf("request_id", UUID.randomUUID().toString());
                        AttachmentDataProvider.getInstance().updateAttachment(SdkEnvironment.sdkState.context,
                                attachment, values);
                    }
                    // Transfer type 0 uploads, 1 downloads, and any other value does nothing.
                    switch (type1) {
                        case 0:
                            Logger.d(Pair.create("SmartMSSender", "sendNetMessage"),
                                    "SERVICE",
                                    "sendAllQueuedBaseMessage TYPE_UPLOAD");
                            // Statuses 2, 3 and 4 mark the upload as a retry; every other status
                            // counts as a first attempt.
                            boolean isRetry = false;
                            if (attachment.getAttachmentStatus() == 2
                                    || attachment.getAttachmentStatus() == 3
                                    || attachment.getAttachmentStatus() == 4) {
                                isRetry = true;
                            }
                            AttachmentUploadService uploadService = AttachmentUploadService.instance;
                            String attachmentId = attachment.getAttachmentId();
                            AttachmentTransferOperation transferListener = new AttachmentTransferOperation(
                                    this, attachment, callback, requestContext);
                            Logger.d(Pair.create("AttachmentUploadService", "prepareAttachmentUpload"),
                                    "ATTACHMENT|ATTACHMENT_UPLOAD",
                                    "prepare to update the attachment with attachmentId = " + attachmentId
                                            + " and isRetry = " + isRetry);
                            // A blank id or a missing stored row ends the upload with only a log,
                            // and the listener is not told.
                            if (StringUtil.isBlank(attachmentId)) {
                                Logger.w(Pair.create("AttachmentUploadService", "prepareAttachmentUpload"),
                                        "ATTACHMENT|ATTACHMENT_UPLOAD", " attachmentId could not be null");
                                break;
                            }
                            BaseAttachment uploadAttachment = AttachmentDataProvider.getInstance()
                                    .getAttachmentById(attachmentId);
                            if (uploadAttachment == null) {
                                Logger.w(Pair.create("AttachmentUploadService", "prepareAttachmentUpload"),
                                        "ATTACHMENT|ATTACHMENT_UPLOAD", "attachment could not be null");
                                break;
                            }
                            Logger.d(Pair.create("AttachmentUploadService", "prepareAttachmentUpload"),
                                    "ATTACHMENT|ATTACHMENT_UPLOAD", "isRetry : " + isRetry);
                            // When offline, the upload is not queued; the listener receives
                            // onTransferFinished with 0 and false on the executor.
                            if (!NetworkManager.isConnected()) {
                                Logger.d(Pair.create("AttachmentUploadService", "prepareAttachmentUpload"),
                                        "ATTACHMENT|ATTACHMENT_UPLOAD",
                                        "listen to network until become available then start retry download attachments");
                                Logger.d(Pair.create("AttachmentUploadService", "prepareAttachmentUpload"),
                                        "ATTACHMENT|ATTACHMENT_UPLOAD", "attachmentId = " + attachmentId);
                                TaskExecutor.execute(() -> transferListener.onTransferFinished(0, uploadAttachment.getRequestId(), false, null));
                                break;
                            }
                            BaseMessage uploadMessage = MessageDataProvider.getInstance()
                                    .getMessageById(uploadAttachment.getMessageId());
                            String uploadUuid = uploadMessage != null ? uploadMessage.getUuid() : null;
                            // The pair of request id and message UUID is the de-duplication key,
                            // so a second send of the same attachment ends here.
                            if (uploadService.existOperationInQueue(uploadAttachment.getRequestId(), uploadUuid)) {
                                Logger.w(Pair.create("AttachmentUploadService", "prepareAttachmentUpload"),
                                        "ATTACHMENT|ATTACHMENT_UPLOAD", "operation exist in queue");
                                break;
                            }
                            // The queue entry uses the stored request id as it is, while a blank
                            // id is replaced by a random one only for the runnable and operation
                            // below.
                            uploadService.addOperationToQueue(uploadAttachment.getRequestId(), uploadUuid);
                            String uploadRequestId = uploadAttachment.getRequestId();
                            if (StringUtil.isBlank(uploadRequestId)) {
                                uploadRequestId = UUID.randomUUID().toString();
                            }
                            TaskExecutor.execute(new ServiceCallRunnable(transferListener, uploadRequestId, 2));
                            OperationParams uploadOperation = new OperationParams(uploadRequestId, attachmentId,
                                    isRetry, transferListener);
                            // With a server id the upload starts directly; without one, event 1001
                            // is sent, which the log describes as the queue that first obtains an
                            // attachment id.
                            if (!StringUtil.isBlank(uploadAttachment.getServerId())) {
                                Logger.d(Pair.create("AttachmentUploadService", "prepareAttachmentUpload"),
                                        "ATTACHMENT|ATTACHMENT_UPLOAD",
                                        " netId is not empty, add to upload request queue");
                                uploadService.handleUpload(uploadOperation);
                            } else {
                                Logger.d(Pair.create("AttachmentUploadService", "prepareAttachmentUpload"),
                                        "ATTACHMENT|ATTACHMENT_UPLOAD",
                                        " netId is null, add to get attachment id request queue");
                                uploadService.sendEvent(1001, uploadOperation);
                            }
                            break;
                        case 1:
                            Logger.d(Pair.create("SmartMSSender", "sendNetMessage"),
                                    "SERVICE",
                                    "sendAllQueuedBaseMessage TYPE_DOWNLOAD");
                            AttachmentDownloadListener downloadListener = AttachmentDownloadListener.Companion.getInstance();
                            AttachmentTransferOperation listener = new AttachmentTransferOperation(
                                    this, attachment, callback, requestContext);
                            // The download listener is the shared instance from its companion
                            // object, so pending downloads are tracked across all callers.
                            downloadAttachment(downloadListener, attachment, listener);
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * The route sendNetMessage takes: 3 (attachment transfer first) for a downloaded-attachment
     * request (AttachmentDownloadCallback hands these over for the download) and for a message
     * request whose message carries an attachment (uploaded first; AttachmentDownloadedTask then
     * queues the request on SIP), 2 (sent over SIP as is) for every other request.
     */
    private static int requestTypeOf(BaseRequest request) {
        if (request instanceof AttachmentDownloadedRequest) {
            return 3;
        }
        if (request instanceof MessageRequest2) {
            MgmMessage message = ((MessageRequest2) request).message;
            if (message != null && (message.getAttachment() != null || !StringUtil.isBlank(message.getAttachmentId()))) {
                return 3;
            }
        }
        return 2;
    }

    /**
     * Starts or resumes an HTTPS download of an attachment into local storage. It checks in order:
     * status 6, downloadable, request id, a path (creating one if blank), whether the file is
     * already complete, duplicates, and a valid path. Only then does it register the listener and
     * start a ranged request.
     */
    private static void downloadAttachment(AttachmentDownloadListener downloadListener, BaseAttachment attachment,
            AttachmentTransferOperation listener) {
        // Status 6 and non-downloadable attachments end without informing the listener.
        if (attachment.getAttachmentStatus() == 6) {
            Logger.w(Pair.create("AttachmentDownloadService", "downloadAttachment"),
                    "ATTACHMENT|ATTACHMENT_DOWNLOAD", " attachment unavailable");
            return;
        }
        if (!BaseAttachment.isDownloadableAttachment(attachment)) {
            Logger.w(Pair.create("AttachmentDownloadService", "downloadAttachment"),
                    "ATTACHMENT|ATTACHMENT_DOWNLOAD", "this is not a downloadable attachment");
            return;
        }
        String requestId = attachment.getRequestId();
        if (StringUtil.isBlank(requestId)) {
            Logger.w(Pair.create("AttachmentDownloadService", "downloadAttachment"),
                    "ATTACHMENT|ATTACHMENT_DOWNLOAD", "requestUUID for this attachment is null");
            return;
        }
        String attachmentPath = attachment.getAttachmentPath();
        // A missing path gets a new file name in the attachments directory, which is stored as
        // original_path and set on the object.
        if (StringUtil.isBlank(attachmentPath)) {
            Logger.w(Pair.create("AttachmentDownloadService", "downloadAttachment"),
                    "ATTACHMENT|ATTACHMENT_DOWNLOAD", " attachmentPath is null");
            String timestamp = String.valueOf(System.currentTimeMillis());
            Locale locale = Locale.getDefault();
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", locale);
            long time = Long.parseLong(timestamp);
            // The pattern "yyyy-MM-dd HH:mm:ss:SSS" minus "-" and ":", with the space turned into
            // "_", gives yyyyMMdd_HHmmssSSS plus "." and the extension, so names are unique only
            // to the millisecond.
            String fileName = format.format(new java.sql.Date(time)).replace("-", "")
                    .replace(" ", "_").replace(":", "") + "." + attachment.getExtension();
            attachmentPath = AppStorage.getAttachmentsDir() + File.separator + fileName;
            Logger.d(Pair.create("AttachmentDownloadService", "downloadAttachment"), "NETWORK|HTTP",
                    "[attachmentName : " + fileName + ", filePath : " + attachmentPath + "]");
            ContentValues values = new ContentValues();
            values.put("original_path", attachmentPath);
            AttachmentDataProvider.getInstance().updateAttachment(SdkEnvironment.sdkState.context, attachment, values);
            attachment.setAttachmentPath(attachmentPath);
        }
        long downloadedBytes = FileUtilImpl.getFileSize(attachmentPath);
        // A file at least as large as the expected size counts as done. With 1000 of 1000 bytes,
        // the listener is told through onTransferStarted with 1000 and no request is made; an
        // expected size of 0 always takes this path.
        if (downloadedBytes >= attachment.getAttachmentSize()) {
            Logger.d(Pair.create("AttachmentDownloadService", "downloadAttachment"),
                    "ATTACHMENT|ATTACHMENT_DOWNLOAD",
                    "complete task [requestID : " + requestId + ", range : " + downloadedBytes
                            + ", totalBytes : " + attachment.getAttachmentSize() + "]");
            listener.onTransferStarted(downloadedBytes, requestId);
            return;
        }
        Logger.d(Pair.create("AttachmentDownloadService", "downloadAttachment"),
                "ATTACHMENT|ATTACHMENT_DOWNLOAD", " requestUUID = " + requestId);
        // This check reads the map without its lock, while the writes below take it.
        if (downloadListener.pendingDownloads.containsKey(requestId)) {
            Logger.i(Pair.create("AttachmentDownloadService", "downloadAttachment"),
                    "ATTACHMENT|ATTACHMENT_DOWNLOAD", " attachment already in the queue");
            return;
        }
        // Posted before the cloud-queue and path checks, so it is posted even when one of them
        // then stops the download.
        downloadListener.postToMainThread(new ServiceCallRunnable(listener, requestId, 0));
        MgmMessage message = MessageDataProvider.getInstance().getMessageByAttachmentId(attachment.getAttachmentId());
        String uuid = message != null ? message.getUuid() : null;
        if (downloadListener.existOperationInQueue(requestId, uuid)) {
            Logger.i(Pair.create("AttachmentDownloadService", "downloadAttachment"),
                    "ATTACHMENT|ATTACHMENT_DOWNLOAD", " attachment already in the cloud queue");
            return;
        }
        try {
            // A path that fails validation, or an IOException during validation, ends the download
            // after the start runnable above has already been posted.
            if (!SecureFileUtil.validateFilePath(SdkEnvironment.sdkState.context, attachmentPath, true)) {
                Logger.w(Pair.create("AttachmentDownloadService", "downloadAttachment"), "APPLICATION",
                        "path not valid, symbolic link");
                return;
            }
        } catch (IOException e) {
            Logger.w(Pair.create("AttachmentDownloadService", "downloadAttachment"), "APPLICATION",
                    "IOException occurred");
            return;
        }
        try {
            // The current file size becomes the start of the byte range, so 400 bytes already on
            // disk resume from byte 400 instead of restarting.
            long range = FileUtilImpl.getFileSize(attachmentPath);
            Logger.d(Pair.create("AttachmentDownloadService", "startDownloading"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "[netId = " + attachment.getServerId() + ", range : " + range
                            + ", Content-Length : " + attachment.getAttachmentSize() + "]");
            // The listener and the operation parameters are registered under each map's own lock
            // before the request starts; every catch below removes both again, along with the
            // queue entry.
            synchronized (downloadListener.pendingDownloads) {
                downloadListener.pendingDownloads.put(requestId, listener);
            }
            synchronized (downloadListener.getLocalAttachments()) {
                downloadListener.getLocalAttachments().put(requestId,
                        new OperationParams(requestId, attachment.getAttachmentId(), false, null));
            }
            Context context = SdkEnvironment.sdkState.context;
            // The request uses TLS and GET with a range, fixed-length streaming and up to three
            // retries. It keeps the finished file, and progress goes to the listener's shared
            // status delegate.
            new BinaryDownloadRequest(context, requestId, new SecureFileStorage(),
                    new AttachmentDownloadUrlSource(attachment, 0))
                    .addHeader("Content-Type", FileUtils.getMimeType(attachmentPath))
                    .setMethod("GET").setUseTls(true).setRange(range)
                    .setFileToDownload(context, attachmentPath)
                    .setAutoDeleteSuccessfullyCompletedFiles(false)
                    .setUsesFixedLengthStreamingMode(true).setMaxRetries(3)
                    .setDelegate(downloadListener.statusDelegate).startOperation();
            // The queue entry is added only after startOperation returns; the second runnable,
            // posted with 1, follows it.
            downloadListener.addOperationToQueue(requestId, uuid);
            downloadListener.postToMainThread(new ServiceCallRunnable(listener, requestId, 1));
        } catch (IOException e) {
            // setFileToDownload's FileNotFoundException, or the MalformedURLException that
            // startOperation's URL validation rethrows unchecked (HttpOperationRequest.validate).
            Logger.e(Pair.create("AttachmentDownloadService", "downloadAttachment"), e,
                    "ATTACHMENT|ATTACHMENT_DOWNLOAD", " an error occurred while downloading attachment");
            downloadListener.removeOperation(requestId);
            synchronized (downloadListener.pendingDownloads) {
                downloadListener.pendingDownloads.remove(requestId);
            }
            synchronized (downloadListener.getLocalAttachments()) {
                downloadListener.getLocalAttachments().remove(requestId);
            }
        } catch (IllegalArgumentException e) {
            // Missing arguments get the same cleanup as the IOException case.
            Logger.e(Pair.create("AttachmentDownloadService", "downloadProcess"), e,
                    "ATTACHMENT|ATTACHMENT_DOWNLOAD", " Missing some arguments");
            downloadListener.removeOperation(requestId);
            synchronized (downloadListener.pendingDownloads) {
                downloadListener.pendingDownloads.remove(requestId);
            }
            synchronized (downloadListener.getLocalAttachments()) {
                downloadListener.getLocalAttachments().remove(requestId);
            }
        } catch (SecurityException e) {
            // A SecurityException is likewise undone by removing the queue entry and both map
            // entries.
            Logger.e(Pair.create("AttachmentDownloadService", "downloadProcess"), e,
                    "ATTACHMENT|ATTACHMENT_DOWNLOAD", " Security exception");
            downloadListener.removeOperation(requestId);
            synchronized (downloadListener.pendingDownloads) {
                downloadListener.pendingDownloads.remove(requestId);
            }
            synchronized (downloadListener.getLocalAttachments()) {
                downloadListener.getLocalAttachments().remove(requestId);
            }
        }
    }


    /**
     * Whether groupId is one of the thread's groups: its group_contact_ids hold the comma
     * separated group ids (split the same way as the remaining-groups set built from them).
     */
    private static boolean containsGroupContact(ThreadItem threadItem, String groupId) {
        // Empty group lists and a null id never match.
        String groupContactIds = threadItem.getGroupContactIds();
        if (StringUtil.isBlank(groupContactIds) || groupId == null) {
            return false;
        }
        // Matching is by whole element, so for "5,12" the id "12" matches but "1" does not.
        return Arrays.asList(groupContactIds.split(",")).contains(groupId);
    }
}
