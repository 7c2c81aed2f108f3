/*
 * Processes a group service message in which a member leaves or is removed from a group thread.
 * doLogic reads the sender and reception time from the header, and GroupId plus an optional
 * AdminMsisdn from the body. It acts only when the sender is the current user, a recipient of the
 * thread, or has admin level 1 or 2 there. It then writes a service message, removes the sender
 * from the recipient and admin columns, and may deactivate the thread. With AdminMsisdn present,
 * the removal is also passed to handleServiceRemoveAdminConversation and to a queued
 * AppTaskRunnable. getNotificationTag reads the message, threadId, senderNumber and adminMsisdn
 * that doLogic leaves in the fields.
 */
package app.messaging.tasks;

import app.messaging3.MessagingManager;
import com.dormeren.smartms.scheduling.util.W3CDateFormat;
import app.media.RecipientUtil;
import app.media.CommonUtil;
import app.media.StringUtil;
import app.task.AppTaskRunnable;
import app.timer.TaskExecutor;
import core.SdkEnvironment;
import app.task.BaseTask;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import android.content.ContentValues;
import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ServiceMessage;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider;
import com.dormeren.smartms.lib.logger.Logger;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public final class ServiceMessageReceiveTask extends BaseTask {

    /**
     * These fields are set by doLogic and read by getNotificationTag. message stays null when no
     * service message is built.
     */
    public String threadId;
    public String senderNumber;
    public String adminMsisdn;
    public ServiceMessage message;

    public ServiceMessageReceiveTask(Context ctx) {
        super(ctx);

    }

    @Override
    public final Object doLogic(Map header, Map body, Continuation completion) {
        doLogic(header, body);
        return Unit.INSTANCE;
    }

    public final void doLogic(Map map, Map map1) {
        String messageType = (String) map.get("messagetype");
        String serviceMessageType = (String) map.get("servicemessagetype");
        String from = (String) map.get("swfrom");
        String stringReceptionTime = (String) map.get("messagereceptiontime");
        // A missing or unparseable reception time falls back to the current time.
        DateFormat dateFormat = new W3CDateFormat(W3CDateFormat.Pattern.AUTO);
        Date receptionTime;
        try {
            receptionTime = dateFormat.parse(stringReceptionTime);
        } catch (Exception e) {
            receptionTime = new Date();
        }

        Logger.d(Pair.create("ServiceMessageReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "MessageType : " + messageType);
        Logger.d(Pair.create("ServiceMessageReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "ServiceMessageType : " + serviceMessageType);

        String groupId = (String) map1.get("GroupId");
        if (StringUtil.isBlank(groupId)) {
            Logger.e(Pair.create("ServiceMessageReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "Received groupId is null!");
            return;
        }

        // adminMsisdn is set only when the key is present. Its presence later chooses between
        // service message types 4 and 27 and triggers the admin removal steps.
        if (map1.containsKey("AdminMsisdn"))
            adminMsisdn = (String) map1.get("AdminMsisdn");

        ThreadItem thread = ThreadDataProvider.getInstance().getThreadByGroupId(groupId);
        if (thread == null) {
            Logger.w(Pair.create("ServiceMessageReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "No such thread exist for this message!");
            return;
        }
        threadId = thread.getId();

        // The sender is the part of swfrom before the '@'.
        senderNumber = from.split("@")[0];

        PhoneItem phoneItem = PhoneDataProvider.getInstance().getOrCreateCurrentPhone((Context) context);
        String internationalNumber = null;
        if (phoneItem != null) {
            internationalNumber = phoneItem.getInternationalNumber();
        }
        Context ctxContext = (Context) context;
        // The admin level is looked up for the sender, not for the current user.
        int myRole = MessagingManager.getUserAdminLevel(ctxContext, senderNumber, threadId);


        if (internationalNumber != null && internationalNumber.equals(senderNumber) ||
                                ThreadDataProvider.getInstance().containsRecipient(threadId, senderNumber)
                || myRole == 1 || myRole == 2) {

            boolean from_self = false;
            if (internationalNumber != null && internationalNumber.equals(senderNumber))
                from_self = true;

            // This is only computed when the sender is non-blank and the thread has group
            // contacts; otherwise it stays false.
            boolean isStillInCurrentGroup = false;
            if (!StringUtil.isBlank(senderNumber)) {
                if (!StringUtil.isBlank(thread.getGroupContactIds())) {
                    isStillInCurrentGroup = CommonUtil.isAnyContactInGroup(ThreadDataProvider.getInstance().getGroupContactItems(SdkEnvironment.sdkState.context, thread.getId()));
                }
            }

            String date = String.valueOf(System.currentTimeMillis());

            // A message is skipped only when an admin removed the current user and the user still
            // belongs through a group. Without an admin, the message is type 4 with the sender as
            // both sender and impacted user. With an admin, it is type 27 sent by the admin about
            // the sender.
            if (StringUtil.isBlank(adminMsisdn) || !from_self || !isStillInCurrentGroup) {
                Logger.d(Pair.create("ServiceMessageReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "Create a leave group message");

                message = new ServiceMessage();

                message._setThreadId(threadId);
                message._setGroupId(groupId);
                if (StringUtil.isBlank(adminMsisdn)) {
                    message._setMessageType(4);
                    message._setSenderNumber(senderNumber);
                    message._setImpactedUserNumber(senderNumber);
                } else {
                    message._setMessageType(27);
                    message._setImpactedUserNumber(senderNumber);
                    message._setSenderNumber(adminMsisdn);
                }

                message._setLocalDate(date);
                message._setRead(true);
                message._setServerDate(String.valueOf(receptionTime.getTime()));

            }

            if (message != null)
                MessageDataProvider.getInstance().addMessage((Context) context, message);

            ContentValues cvs = new ContentValues();
            // The current user leaving while belonging to no group deactivates the thread. So does
            // a thread left with no recipients and no group contacts.
            if (internationalNumber != null && internationalNumber.equals(senderNumber) && !isStillInCurrentGroup)
                cvs.put("active_group", 0);

            // The recipient list is recomputed without the sender. For example, removing B from
            // recipients A and B leaves only A.
            String newReceptientIds = RecipientUtil.removeRecipientNumber(thread.getRecipientIds(), senderNumber);

            if (StringUtil.isBlank(newReceptientIds) && StringUtil.isBlank(thread.getGroupContactIds())) {
                cvs.put("active_group", 0);
            }

            // recipient_ids is only rewritten when the thread had recipients.
            if (!StringUtil.isBlank(thread.getRecipientIds())) {
                cvs.put("recipient_ids", newReceptientIds);
            }
            String regularAdmin = thread.getRegularAdmin();

            // If the sender was the initiating admin, that column is cleared. When the thread also
            // has no regular admins, the pending changes are written now, a group update is
            // broadcast, and cvs starts afresh so that later columns go into the final update.
            if (StringUtil.equalsTrimmed(thread.getAdminInitiator(), senderNumber)) {
                cvs.putNull("admin_initiator");
                if (StringUtil.isBlank(regularAdmin)) {
                    ThreadDataProvider.getInstance().updateThread((Context) context, thread, cvs);
                    MessagingManager.broadcastGroupUpdate((Context) context, threadId, null);
                    cvs = new ContentValues();
                }
            }

            // The regular admin check is a substring test. The replacement list excludes the
            // sender. When both it and the admin initiator are blank, the thread is written and a
            // group update is broadcast at this point.
            if (!StringUtil.isBlank(regularAdmin) && regularAdmin.contains(senderNumber)) {
                String newRegularAdmin = RecipientUtil.getRegularAdminsExcluding(threadId, senderNumber);

                cvs.put("regular_admins", newRegularAdmin);
                if (StringUtil.isBlank(newRegularAdmin) && StringUtil.isBlank(thread.getAdminInitiator())) {
                    ThreadDataProvider.getInstance().updateThread((Context) context, thread, cvs);
                    MessagingManager.broadcastGroupUpdate((Context) context, threadId, null);
                    cvs = new ContentValues();
                }
            }

            // For an admin removal, the sender is passed as the only removed user, both to the
            // handler and to an AppTaskRunnable queued with code 23.
            if (!StringUtil.isBlank(adminMsisdn)) {
                ArrayList removedUsers = new ArrayList();
                removedUsers.add(senderNumber);
                com.facebook.imagepipeline.nativecode.b_2.handleServiceRemoveAdminConversation((Context) context, threadId, removedUsers, adminMsisdn, receptionTime);
                TaskExecutor.execute(new AppTaskRunnable(thread, removedUsers, 23, adminMsisdn));
            }

            // This final update writes whatever is left in cvs, which may be empty after an
            // earlier write.
            ThreadDataProvider.getInstance().updateThread((Context) context, thread, cvs);
        } else {
            Logger.w(Pair.create("ServiceMessageReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "No such InternationalNumber exist for this group");
        }

    }

    @Override
    public final Pair getNotificationTag() {
        // A type 4 message gives code 33 with its thread id and the sender. Any other message
        // gives code 316 with the admin, the removed sender and a null last slot. When no message
        // was built, the tag is code 33 with null.
        if (message != null) {
            if (message.getMessageType() == 4) {
                return new Pair(33, Pair.create(message.getThreadId(), senderNumber));
            } else {
                ArrayList removedUsers = new ArrayList();
                removedUsers.add(senderNumber);
                return new Pair(316, Pair.create(threadId, Pair.create(adminMsisdn, Pair.create(removedUsers, null))));
            }
        } else {
            return new Pair(33, null);
        }
    }

    /**
     * Notifies only when no messages are waiting and web chat is not active.
     */
    @Override
    public final boolean showSilentMessageNotifications(Map map) {

        // Boolean.valueOf treats a missing or non-"true" value as false.
        boolean messageswaiting = Boolean.valueOf((String) map.get("messageswaiting"));
        boolean iswebchatactive = Boolean.valueOf((String) map.get("iswebchatactive"));

        if (messageswaiting || iswebchatactive)
            return false;

        return true;

    }

}
