/*
 * Builds the system notification for an incoming message in one conversation by overriding the
 * getters of a shared base notification class. Each instance adds its message and phone entry to a
 * static list shared by all instances. That list lets the text switch from a single-message
 * preview to a count of new messages, and it is what the static clear methods and the dismiss
 * receiver empty. The constructor must add its entry before calling initData, because the count
 * depends on it. The conversation id is parsed into an int that serves as notification id and
 * pending-intent request code, and it is paired with the tag "NEW_MESSAGE" for cancelling.
 */
package com.dormeren.smartms.data.notification;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Pair;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.exception.InvalidNotificationArgumentException;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources;
import com.dormeren.smartms.lib.core.data.item.LocationAttachment;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;
import com.dormeren.smartms.lib.core.data.item.MmsMessage;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.SmsMessage;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy;
import com.dormeren.smartms.service.receiver.NotificationMessageReceiver;
import com.dormeren.smartms.ui.activity.MessageActivity;
import com.dormeren.smartms.ui.activity.NotificationActivity;
import com.teamontherun.R;

import app.shared.core.defaults.AppConstants;
import app.shared.core.library.settings.data.helper.DialogHelper;
import app.shared.core.notification.base.BaseNotification;
import app.shared.core.notification.config.NotificationConfig;
import app.shared.core.ui.state.ConversationStateHolder;
import app.shared.core.util.BitmapUtil;
import app.util.ContactUtil;
import app.shared.core.util.DateFormatUtils;
import app.shared.core.util.MessageTextUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Each instance describes one incoming message. The text and icon fields below are computed once
 * by initData in the constructor, and the overridden getters only return them or derive values
 * from the stored entry.
 */
public class NewMessageNotification extends BaseNotification {

    /**
     * Copied from the message in the constructor and parsed with Integer.parseInt for the
     * notification id, the cancel id and the request codes, so it must be a decimal int string.
     * Any other value throws NumberFormatException.
     */
    public String threadId;

    /**
     * The exact object this instance put into dataHolders. getContentIntent later removes this
     * same object from the list, and getCustomView, getTopText and isVisible read their message
     * from it.
     */
    public MessageEntry dataHolder;

    /**
     * When set and the message is of class type 1, the content and top text become the group
     * invitation string instead of the message text.
     */
    public boolean isGroupInvitation;

    /**
     * Shared by every instance for the life of the process. It grows by one entry per constructed
     * notification and shrinks only through clearAllNotifications, clearThreadNotifications and
     * the removal in getContentIntent. Most accesses lock on the list object itself.
     */
    public static final List<MessageEntry> dataHolders = new ArrayList<>();

    /**
     * A non-static inner class, so each entry also keeps a reference to the notification that
     * created it.
     */
    public final class MessageEntry {

        public BaseMessage message;
        public PhoneItem phoneItem;

    }

    /**
     * Filled by initData. All four stay null when the conversation lookup in initData finds
     * nothing, and contentText also stays null for an unhandled message class type.
     */
    public String contentText;
    public String dateText;
    public String contactName;
    public Bitmap largeIcon;

    /**
     * Precondition: the message must carry a non-empty thread id, otherwise the constructor logs
     * and throws InvalidNotificationArgumentException before it cancels anything or registers an
     * entry. The order afterwards is: store the entry, optionally cancel the posted notification,
     * add the entry to the shared list, then compute the display data.
     */
    public NewMessageNotification(@NonNull Context context, @Nullable BaseMessage message, @NonNull PhoneItem phoneItem, boolean isGroupInvitation)
            throws InvalidNotificationArgumentException {
        super(context);

        if (StringUtils.isNullOrEmpty(message.getThreadId())) {
            STWLoggerHelper.LOGGER.e(Pair.create("NewMessageNotification", "NewMessageNotification"), "NOTIFICATION", "threadId is null");
            throw new InvalidNotificationArgumentException("message had not the threadId");
        }

        dataHolder = new MessageEntry();
        dataHolder.message = message;
        dataHolder.phoneItem = phoneItem;
        this.isGroupInvitation = isGroupInvitation;
        this.threadId = message.getThreadId();

        // The same preference is read again in initData to decide how messages are counted.
        boolean repeatSound = DialogHelper.getPreferences(this.context).getBoolean("setting_notification_message_repeat_sound_for_every_message", AppConstants.defaultRepeatSound);
        Activity currentActivity = MainApplication.getInstance().getCurrentActivity();
        boolean inForeground = DialogHelper.isAppInForeground(this.context);
        // This checks the activity class and the conversation named by the pending state, so only
        // this thread's open MessageActivity counts as visible.
        ConversationStateHolder.PendingText pendingText = ConversationStateHolder.getInstance().pendingText;
        // Only a MessageActivity counts here. Any other activity in front leaves visibleInThread
        // false, so with repeating sound the old notification is cancelled.
        boolean visibleInThread = currentActivity != null && currentActivity.getClass().equals(MessageActivity.class)
                && pendingText != null && pendingText.type == 6 && threadId.equals(pendingText.threadId);
        // The old notification for this thread is cancelled only when sound repeats for every
        // message and the user is not already looking at this conversation, so the repost is
        // treated as new and can sound again.
        boolean cancel = repeatSound && (!inForeground || !visibleInThread);

        // Cancel notification
        if (cancel) {
            // Uses the same tag and parsed id as any earlier notification for this thread, so only
            // that one conversation's notification is removed.
            cancelNotification(this.context, Integer.parseInt(threadId));
        }

        synchronized (dataHolders) {
            // Added before initData runs, so the count made there includes this message. A thread
            // with two earlier entries therefore yields three.
            dataHolders.add(dataHolder);
        }

        initData(this.context);

        STWLoggerHelper.LOGGER.d(Pair.create("NewMessageNotification", "updateNotificationData"), "NOTIFICATION", "Create New Message Notification view");
    }

    /**
     * Both the tag and the id must match the posted notification. They equal the values returned
     * by getTag and getNotificationId, so a thread id "42" cancels the notification posted as
     * ("NEW_MESSAGE", 42).
     */
    public static void cancelNotification(@NonNull Context context, int threadId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel("NEW_MESSAGE" /* tag */, threadId /* notificationId */);
        STWLoggerHelper.LOGGER.d(Pair.create("NewMessageNotification", "cancelNotification"), "NOTIFICATION", "Cancel New Message Notification");
    }

    /**
     * Duplicate entries collapse in the HashSet, so each conversation is cancelled once. Entries
     * for threads "12", "12" and "40" produce exactly two cancels, 12 and 40. Entries with a null
     * message or an empty thread id are dropped along with the rest but cancel nothing.
     */
    public static void clearAllNotifications() {

        HashSet<String> threadIds = new HashSet<>();
        // The ids are collected and the list is cleared under the same lock.
        synchronized (dataHolders) {
            for (NewMessageNotification.MessageEntry dataHolder : dataHolders) {
                if (dataHolder.message != null && !StringUtils.isNullOrEmpty(dataHolder.message.getThreadId())) {
                    threadIds.add(dataHolder.message.getThreadId());
                }
            }
            dataHolders.clear();
        }

        // Cancelling happens after the lock is released, working from the copied ids, so the
        // system call is not made while holding the shared list.
        for (String threadId : threadIds) {
            if (!StringUtils.isNullOrEmpty(threadId)) {
                cancelNotification(MainApplication.getContext(), Integer.parseInt(threadId));
            }
        }
    }

    /**
     * Cancels the posted notification first, then removes every entry of that thread. Entries
     * whose message is null are kept. Being static, this method uses the application context, not
     * an instance context.
     */
    public static void clearThreadNotifications(@NonNull String threadId) {
        if (StringUtils.isNullOrEmpty(threadId)) {
            STWLoggerHelper.LOGGER.w(Pair.create("NewMessageNotification", "clear"), "NOTIFICATION", "threadId is null, we can't clear notification");
            return;
        }
        cancelNotification(MainApplication.getContext(), Integer.parseInt(threadId));
        synchronized (dataHolders) {
            // An explicit iterator is used so entries can be removed during the walk without a
            // ConcurrentModificationException.
            Iterator<MessageEntry> iterator = dataHolders.iterator();
            while (iterator.hasNext()) {
                MessageEntry entry = iterator.next();
                if (entry.message != null && threadId.equals(entry.message.getThreadId())) {
                    STWLoggerHelper.LOGGER.w(Pair.create("NewMessageNotification", "clear"), "NOTIFICATION", "clear threadId from notification " + threadId);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Resets the four display fields, formats the message date, then looks up the conversation.
     * When the lookup returns null, only dateText is set. Otherwise it picks a large icon (group
     * image for thread type 2, else the contact picture with a generic fallback). It then chooses
     * among three texts: an invitation, a single-message preview, or a count of new messages.
     */
    private void initData(@NonNull Context context) {
        this.contactName = null;
        this.dateText = null;
        this.contentText = null;
        this.largeIcon = null;

        MessageEntry dataHolder = this.dataHolder;

        BaseMessage message = dataHolder.message;
        PhoneItem phoneItem = dataHolder.phoneItem;

        // The local date is parsed as decimal epoch milliseconds. A non-numeric value throws
        // NumberFormatException out of the constructor.
        long time = Long.valueOf(message.getLocalDate());
        Date date = new Date(time);
        dateText = DateFormatUtils.formatDate(context, date);

        ThreadItem threadItem = STWMessagingManager.getInstance().getConversationById(context, threadId);

        if (threadItem != null) {

            // thread type 2: group conversation
            if (threadItem.getThreadType() == 2) {
                largeIcon = BitmapUtil.getBitmapFromResource(context, R.drawable.ic_group_deactivate);
            } else {
                // For non-group threads the sender's contact picture is looked up. If the lookup
                // yields no bitmap, the generic image below is used, so largeIcon is non-null
                // whenever a conversation exists.
                ContactItem contact = STWContactManager.getInstance().getSingleContactByPhoneItem(context, phoneItem);
                DefaultContactIconResources ressources = ContactUtil.getDefaultIconResources(context);
                largeIcon = STWContactManager.getInstance().getContactPictureBitmap(context, contact, ressources);

                if (largeIcon == null) {
                    largeIcon = BitmapUtil.getBitmapFromResource(context, R.drawable.contact_generic_man_4);
                }
            }

            // The invitation text takes precedence over counting, so a group invitation never
            // shows as "N new messages".
            if (isGroupInvitation && message.getClassInstanceType() == 1) {
                contactName = getSenderName(phoneItem);
                contentText = context.getString(R.string.notification_group_invitation, contactName, threadItem.getGroupName());
            } else {

                List<NewMessageNotification.MessageEntry> dataHolderListOfThisMessage = null;

                // The preference decides which count applies. With sound repeating, every stored
                // entry of the thread counts; without it, only distinct message ids count.
                boolean repeatSoundForEachMessage = DialogHelper.getPreferences(context).getBoolean("setting_notification_message_repeat_sound_for_every_message", AppConstants.defaultRepeatSound);
                if (!StringUtils.isNullOrEmpty(threadId)) {
                    dataHolderListOfThisMessage = new ArrayList<>();
                    // This loop reads dataHolders under its lock and expects every entry to have a
                    // message with a threadId; a null there throws.
                    synchronized (NewMessageNotification.dataHolders) {
                        for (int i = 0; i < NewMessageNotification.dataHolders.size(); i++) {
                            if (NewMessageNotification.dataHolders.get(i).message.getThreadId().equals(threadId)) {
                                dataHolderListOfThisMessage.add(NewMessageNotification.dataHolders.get(i));
                            }
                        }
                    }
                } else {
                    STWLoggerHelper.LOGGER.d(Pair.create("NewMessageNotification", "getDataHolderListByThreadId"), "NOTIFICATION", "threadId is null");
                }
                // The raw entry count for the thread. It stays 0 only when threadId is empty,
                // which the constructor already excludes.
                int dataHolderListCount = dataHolderListOfThisMessage != null ? dataHolderListOfThisMessage.size() : 0;
                // This replaces the raw count with distinct message ids. If the same message id
                // was stored twice, the raw count is 2 but the count here is 1, so the
                // single-message preview is shown.
                if (!repeatSoundForEachMessage) {
                    String threadIdLong = message.getThreadId();
                    HashSet<String> messagesInThread = new HashSet<>();
                    // Unlike the loop above, this one tolerates entries with a null message or an
                    // empty thread id by skipping them.
                    for (MessageEntry dataHolder1 : NewMessageNotification.dataHolders) {
                        if (dataHolder1.message != null) {
                            if (!StringUtils.isNullOrEmpty(dataHolder1.message.getThreadId())) {
                                if (dataHolder1.message.getThreadId().equals(threadIdLong)) {
                                    messagesInThread.add(dataHolder1.message.getId());
                                }
                            }
                        }
                    }
                    STWLoggerHelper.LOGGER.d(Pair.create("NewMessageNotification", "countMessageInThread"), "NOTIFICATION", "Count messages in thread :" + messagesInThread.size());
                    dataHolderListCount = messagesInThread.size();
                }

                // Exactly one message gives a preview chosen by class type: 1 goes through
                // getMessageText (or the invitation text), 2 gives the SMS body preview, and 3
                // gives the MMS subject. Any other class type leaves contentText null.
                if (dataHolderListCount == 1) {
                    contactName = getSenderName(phoneItem);
                    // line 2 : text
                    if (message.getClassInstanceType() == 1) {
                        if (isGroupInvitation) {
                            contentText = context.getString(R.string.notification_group_invitation, contactName, threadItem.getGroupName());
                        } else {
                            contentText = getMessageText(message, threadItem);
                        }
                    } else if (message.getClassInstanceType() == 2) {
                        contentText = MessageTextUtils.getPreviewText(((SmsMessage) message).getBody());
                    } else if (message.getClassInstanceType() == 3) {
                        contentText = ((MmsMessage) message).getSub();
                    }
                } else {
                    contactName = getSenderName(phoneItem);
                    // For more than one message the count is prefixed to a localized suffix. A
                    // count of 3 gives "3 " followed by that string.
                    contentText = dataHolderListCount + " " + context.getString(R.string.notification_new_message_multiple_content);
                }
            }
        }
    }

    /**
     * Shows an attachment description when an attachment exists and the body is empty, or when the
     * attachment is type 1 or 2, even if a body is present. Otherwise, if the "not display"
     * setting or hidden content applies, it returns a generic text that carries a group prefix for
     * thread type 2. Only when neither applies does it return the fallback text. The message must
     * be an MgmMessage and threadItem must be non-null.
     */
    public final String getMessageText(BaseMessage message, ThreadItem threadItem) {
        MgmMessage mgmMessage = (MgmMessage) message;
        final String attachmentId = mgmMessage.getAttachmentId();
        BaseAttachment attachment = STWAttachmentManager.getInstance().getAttachmentById(context, attachmentId);
        if (attachment != null && (StringUtils.isNullOrEmpty(mgmMessage.getBody()) || (attachment.getAttachmentType() == 1)
                || attachment.getAttachmentType() == 2)) {
            return getAttachmentText(attachment, threadItem.getThreadType(), threadItem.getGroupName());
        } else if (DialogHelper.getPreferences(context).getBoolean("setting_notification_message_text_not_display", AppConstants.defaultTextNotDisplay)
                || DialogHelper.isMessageContentHidden(context)) {
            if (threadItem.getThreadType() == 2) {
                // The group prefix is built by concatenating the group label resource with the
                // group name and is then placed into notif_text's format slot.
                return String.format(context.getString(R.string.notif_text), context.getString(R.string.notif_group_conversation) + threadItem.getGroupName());
            } else {
                return String.format(context.getString(R.string.notif_text), "");
            }
        } else {
            return MessageTextUtils.getFallbackText(mgmMessage);
        }
    }

    /**
     * Maps an attachment type code to its localized format string and fills in the group prefix,
     * which is non-empty only for thread type 2. A type code not listed returns null. For example,
     * type 3 in group "Team" formats notif_audio with the group label followed by "Team".
     */
    public final String getAttachmentText(BaseAttachment attachment, int threadType, String groupName) {
        String attachmentText = null;

        String groupText = (threadType == 2) ? context.getString(R.string.notif_group_conversation) + groupName : "";

        switch (attachment.getAttachmentType()) {
            case 9:
                attachmentText = String.format(context.getString(R.string.notif_file), groupText);
                break;
            case 3:
                attachmentText = String.format(context.getString(R.string.notif_audio), groupText);
                break;
            case 16:
                attachmentText = String.format(context.getString(R.string.notif_setting), groupText);
                break;
            case 2:
                attachmentText = String.format(context.getString(R.string.notif_video), groupText);
                break;
            case 1:
                attachmentText = String.format(context.getString(R.string.notif_image), groupText);
                break;
            case 12:
                attachmentText = String.format(context.getString(R.string.notif_link), groupText);
                break;
            case 5:
                attachmentText = String.format(context.getString(R.string.notif_vcard), groupText);
                break;
            case 4:
                // Type 4 is assumed to be a LocationAttachment. More than one stored position
                // selects the "many positions" string; a null or single-entry list selects the
                // plain location string.
                LocationAttachment locationAttachment = (LocationAttachment) attachment;
                if ((locationAttachment.getLocationsList() != null) && (locationAttachment.getLocationsList().size() > 1)) {
                    attachmentText = String.format(context.getString(R.string.location_pin_many_positions_received_from), groupText);
                } else {
                    attachmentText = String.format(context.getString(R.string.notif_location), groupText);
                }
                break;
            case 7:
                attachmentText = String.format(context.getString(R.string.notif_calendar), groupText);
                break;
            case 11:
                attachmentText = String.format(context.getString(R.string.notif_youtube), groupText);
                break;
            case 10:
                attachmentText = String.format(context.getString(R.string.notif_gif), groupText);
                break;
            case 15:
                attachmentText = String.format(context.getString(R.string.notif_audio_clip), groupText);
                break;
            case 13:
                attachmentText = String.format(context.getString(R.string.notif_news), groupText);
                break;
            default:
                break;
        }

        return attachmentText;
    }

    /**
     * Starts from the international number. That is replaced by the contact's display name only
     * when the phone item has a non-empty system contact id and the lookup returns a contact, so
     * unknown senders show their number.
     */
    public final String getSenderName(PhoneItem phoneItem) {
        String contactName = phoneItem.getInternationalNumber();

        if (!StringUtils.isNullOrEmpty(phoneItem.getSystemContactId())) {
            ContactItem contact = STWContactManager.getInstance().getSingleContactByPhoneItem(context, phoneItem);
            if (contact != null) {
                contactName = STWContactManager.getInstance().getDisplayNameForContactItem(context, contact);
            }
        }
        return contactName;
    }

    /**
     * Returns the value stored by initData without recomputing it.
     */
    @Override
    @NonNull
    public String getContentText() {
        return contentText;
    }

    @Override
    @NonNull
    public String getDateText() {
        return dateText;
    }

    @Override
    @NonNull
    public String getContactName() {
        return contactName;
    }

    /**
     * Only class type 1 messages with sub type 1 or 4 get a custom layout; every other message
     * returns null. The date is formatted again here instead of reusing dateText, and the title
     * comes from getTopText.
     */
    @Override
    @Nullable
    public RemoteViews getCustomView() {

        RemoteViews remoteView = null;
        BaseMessage message = dataHolder.message;
        PhoneItem phoneItem = dataHolder.phoneItem;

        // sub types 1 and 4: emergency and emergency with ambient listening
        if (message != null && message.getClassInstanceType() == 1) {
            if (message.getMessageSubType() == 1 || message.getMessageSubType() == 4) {
                // Parsed with an explicit radix 10, which gives the same result as the parse in
                // initData.
                long time = Long.valueOf(message.getLocalDate(), 10);
                Date date = new Date(time);
                String dateText = DateFormatUtils.formatDate(context, date);

                if (message.getMessageSubType() == 1) {
                    remoteView = new RemoteViews(context.getPackageName(), R.layout.notification_emergency);
                } else {
                    remoteView = new RemoteViews(context.getPackageName(), R.layout.notification_emergency_ambient_listening);
                }

                remoteView.setTextViewText(R.id.notifcation_emergency_time, dateText);
                remoteView.setTextViewText(R.id.notifcation_emergency_title, getTopText());
                // getMessageText needs a non-null conversation, so the content is set only when
                // one is found.
                ThreadItem emergencyThread = STWMessagingManager.getInstance().getConversationById(context, threadId);
                if (emergencyThread != null) {
                    remoteView.setTextViewText(R.id.notification_emergency_content, getMessageText(message, emergencyThread));
                }

                // The contact picture is looked up only when the conversation exists; otherwise
                // the generic image below is always used.
                Bitmap bigIcon = null;
                if (emergencyThread != null) {
                    ContactItem contact = STWContactManager.getInstance().getSingleContactByPhoneItem(context, phoneItem);
                    DefaultContactIconResources resources = ContactUtil.getDefaultIconResources(context);
                    bigIcon = STWContactManager.getInstance().getContactPictureBitmap(context, contact, resources);
                }
                remoteView.setImageViewBitmap(R.id.notifcation_emergency_icon, (bigIcon != null) ? bigIcon : BitmapUtil.getBitmapFromResource(context, R.drawable.contact_generic_man_4));

                STWLoggerHelper.LOGGER.d(Pair.create("NewMessageNotification", "configCustomView"), "NOTIFICATION", "Create Emergency Notification view");
            }
        }

        return remoteView;
    }

    /**
     * Returns null in three cases: the shared list is empty; the pending state is type 3 on the
     * "internal_threads" screen; or the user is viewing this conversation in the foreground while
     * foreground notifications are disabled. In that last case the entry is also dropped.
     * Otherwise it builds an intent that opens NotificationActivity for this thread.
     */
    @Override
    @Nullable
    public PendingIntent getContentIntent() {

        STWLoggerHelper.LOGGER.d(Pair.create("NewMessageNotification", "configIntent"), "NOTIFICATION", "Config intent New Message Notification");

        Intent intent;

        if (NewMessageNotification.dataHolders.isEmpty()) {
            return null;
        }

        final ConversationStateHolder.PendingText pendingText = ConversationStateHolder.getInstance().pendingText;
        if (pendingText != null && pendingText.type == 3 && "internal_threads".equals(pendingText.screen)) {
            return null;
        }

        String conversationId = dataHolder.message.getThreadId();
        boolean inForeground = DialogHelper.isAppInForeground(context);
        Activity currentActivity = MainApplication.getInstance().getCurrentActivity();
        // All four conditions must hold: the pending state names this thread with type 6, the app
        // is in the foreground, and a MessageActivity is current.
        boolean inConversation = pendingText != null && pendingText.type == 6 && conversationId.equals(pendingText.threadId)
                && inForeground && (currentActivity != null && currentActivity.getClass().equals(MessageActivity.class));

        if (inConversation) {
            boolean displayEvenIfAppIsInForeground = DialogHelper.isForegroundNotificationEnabled(context);
            STWLoggerHelper.LOGGER.d(Pair.create("NewMessageNotification", "configIntent"), "NOTIFICATION", "Don't display notification : current page is message activity");
            if (!displayEvenIfAppIsInForeground) {
                if (!NewMessageNotification.dataHolders.isEmpty()) {
                    // Drops the entry this instance added, under the list's lock.
                    synchronized (NewMessageNotification.dataHolders) {
                        // Removing this instance's own entry keeps later counts for the thread
                        // from including a message the user is already looking at.
                        NewMessageNotification.dataHolders.remove(dataHolder);
                    }
                }
                return null;
            }
        }

        intent = new Intent(context, NotificationActivity.class);
        Bundle notificationBundle = new Bundle();
        intent.putExtra("activity_type", 18);
        notificationBundle.putInt("ENTRANCE_TYPE", 5);
        // The value passes through getNotificationId, so it is the parsed-back id: a thread id
        // "0042" is stored here as "42".
        notificationBundle.putString("data_thread", String.valueOf(getNotificationId()));
        boolean isNotification = true;
        notificationBundle.putBoolean("data_notification", isNotification);
        intent.putExtras(notificationBundle);
        // A fresh action per call makes each intent differ for PendingIntent matching. Each call
        // therefore yields its own PendingIntent instead of updating the extras of an earlier one.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        // The conversation id is reused as the request code, so a non-numeric id throws
        // NumberFormatException here.
        int intentId = Integer.valueOf(conversationId);
        return PendingIntent.getActivity(context, intentId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public int getSmallIconResource() {
        return R.drawable.notification_top_icon_lollipop;
    }

    @Override
    @NonNull
    public Bitmap getLargeIcon() {
        return largeIcon;
    }

    /**
     * Returns null when the shared list is empty. The invitation branch names the sender via
     * getContactName rather than getSenderName and allows a null group name. MMS and SMS give the
     * subject and the body preview. Class type 1 mirrors getMessageText but prefixes the sender
     * name and tolerates a missing conversation. Any other type returns null.
     */
    @Override
    @Nullable
    public String getTopText() {

        if (dataHolders.isEmpty()) {
            return null;
        }

        MessageEntry dataHolder = this.dataHolder;
        BaseMessage message = dataHolder.message;
        PhoneItem phoneItem = dataHolder.phoneItem;

        if (isGroupInvitation && message != null && message.getClassInstanceType() == 1) {
            String contactName = phoneItem.getInternationalNumber();
            if (!StringUtils.isNullOrEmpty(phoneItem.getSystemContactId())) {
                ContactItem contact = STWContactManager.getInstance().getSingleContactByPhoneItem(context, phoneItem);
                if (contact != null) {
                    contactName = contact.getContactName();
                }
            }

            // The cast requires an MgmMessage, which the class type 1 check above is relied on to
            // ensure.
            String threadId = ((MgmMessage) message).getThreadId();
            ThreadItem threadItem = STWMessagingManager.getInstance().getConversationById(context, threadId);

            String groupName = (threadItem != null) ? threadItem.getGroupName() : null;
            return context.getString(R.string.notification_group_invitation, contactName, groupName);
        }

        if (message != null && message.getClassInstanceType() == 3) {
            return ((MmsMessage) message).getSub();
        } else if (message != null && message.getClassInstanceType() == 2) {
            return MessageTextUtils.getPreviewText(((SmsMessage) message).getBody());
        } else if (message != null && message.getClassInstanceType() == 1) {

            String contactName = getSenderName(phoneItem);
            ThreadItem threadItem = STWMessagingManager.getInstance().getConversationById(context, threadId);

            STWLoggerHelper.LOGGER.d(Pair.create("NewMessageNotification", "getContentToDisplayTopTextNotif"), "NOTIFICATION", "getContentToDisplayTopTextNotif");

            MgmMessage mgmMessage = (MgmMessage) message;
            final String attachmentId = mgmMessage.getAttachmentId();
            BaseAttachment attachment = STWAttachmentManager.getInstance().getAttachmentById(context, attachmentId);
            if (attachment != null && (StringUtils.isNullOrEmpty(mgmMessage.getBody()) || (attachment.getAttachmentType() == 1)
                    || attachment.getAttachmentType() == 2)) {
                // A null conversation is treated as a non-group thread.
                String attachmentText = getAttachmentText(attachment, threadItem != null ? threadItem.getThreadType() : -1,
                        threadItem != null ? threadItem.getGroupName() : null);
                // The "%1s" and "%2s" specifiers are minimum widths of one and two characters, not
                // argument positions. Arguments still go in order, so "Ann" and "X" give "Ann  X",
                // with the second value padded to two characters.
                return String.format("%1s %2s", contactName, attachmentText);
            } else if (DialogHelper.getPreferences(context).getBoolean("setting_notification_message_text_not_display", AppConstants.defaultTextNotDisplay)
                    || DialogHelper.isMessageContentHidden(context)) {
                if (threadItem != null && threadItem.getThreadType() == 2) {
                    String contentToDisplay = String.format(context.getString(R.string.notif_text), context.getString(R.string.notif_group_conversation) + threadItem.getGroupName());
                    return String.format("%1s %2s", contactName, contentToDisplay);
                } else {
                    String contentToDisplay = String.format(context.getString(R.string.notif_text), "");
                    return String.format("%1s %2s", contactName, contentToDisplay);
                }
            } else {
                String previewText = MessageTextUtils.getFallbackText(mgmMessage);
                // In this branch the sender name is not prepended, unlike the two branches above.
                return previewText;
            }
        }

        return null;
    }

    @Override
    @Nullable
    public String getSubText() {
        return null;
    }

    @Override
    public int getNotificationType() {
        return 22;
    }

    @Override
    @NonNull
    public String getGroupId() {
        return "MESSAGES_NOTIFICATION_GROUP_ID";
    }

    @Override
    @NonNull
    public String getChannelId() {
        return NotificationConfig.getString("MESSAGE_NOTIFICATION_CHANNEL_ID");
    }

    @Override
    @NonNull
    public String getTag() {
        return "NEW_MESSAGE";
    }

    /**
     * Class type 2 messages are never shown. Any other message is hidden only when the pending
     * state is type 3 on the "internal_threads" screen, which is the same check getContentIntent
     * uses to return null.
     */
    @Override
    public boolean isVisible() {
        boolean visible = true;
        BaseMessage message = dataHolder.message;
        if (message != null && message.getClassInstanceType() == 2) {
            visible = false;
        } else {
            ConversationStateHolder.PendingText pendingText = ConversationStateHolder.getInstance().pendingText;
            if (pendingText != null && pendingText.type == 3 && "internal_threads".equals(pendingText.screen))
                visible = false;
        }
        return visible;
    }

    @Override
    public int getNotificationId() {
        // One id per conversation, so a later notification for the same thread replaces the
        // earlier one instead of adding another.
        return Integer.parseInt(threadId);
    }

    /**
     * The broadcast action carries the thread id, which keeps intents for different threads apart
     * even though request code and flags are both 0. Each call registers a new receiver, and only
     * senders holding the named permission can deliver to it.
     */
    @Override
    @Nullable
    public PendingIntent getDismissIntent() {
        Intent intent = new Intent("NEW_MESSAGE_ACTION" + threadId);
        intent.putExtra("notification_data", threadId);
        PendingIntent dismissIntent = PendingIntent.getBroadcast(context, /* requestCode */0, intent, /* flags */0);

        NotificationDismissedReceiver mReceiver = new NotificationDismissedReceiver();
        context.registerReceiver(mReceiver, new IntentFilter("NEW_MESSAGE_ACTION" + threadId), "com.teamontherun.SW_DISMISS_NOTIFICATION",
                null);

        return dismissIntent;
    }

    @Override
    public int getThreadType() {
        // Returns -1 when there is no entry, no message, or no matching conversation.
        if (dataHolder != null && dataHolder.message != null) {
            String threadId = dataHolder.message.getThreadId();
            ThreadItem threadItem = STWMessagingManager.getInstance().getConversationById(context, threadId);
            if (threadItem != null) {
                return threadItem.getThreadType();
            }
        }
        return -1;
    }

    @Override
    public int getNotificationLimit() {
        return 100;
    }

    /**
     * Adds a "read" action only when read confirmations are enabled, and always adds a "reply"
     * action. With a non-zero popup setting, the reply action opens NotificationActivity with
     * activity type 15 and this thread's stored messages. With zero, it reuses getContentIntent,
     * so the same null cases apply to the reply action.
     */
    @Override
    @NonNull
    public List<NotificationCompat.Action> getActions(@NonNull Context context) {

        List<NotificationCompat.Action> actions = new ArrayList<>();

        if (STWMessagingManager.getInstance().isMessageReadConfirmationEnabled(context)) {
            String readLabel = context.getString(R.string.message_notification_dialog_read);
            PendingIntent readPendingIntent;
            Intent notificationIntent = new Intent(this.context, NotificationMessageReceiver.class);
            Bundle parameters = new Bundle();
            // Create Pending Intents.
            parameters.putString("data_thread", String.valueOf(threadId));
            notificationIntent.putExtras(parameters);
            // FLAG_CANCEL_CURRENT discards any earlier read intent with the same request code,
            // which is the notification id, and creates a new one.
            readPendingIntent = PendingIntent.getBroadcast(this.context, getNotificationId(), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            actions.add(new NotificationCompat.Action.Builder(0, readLabel, readPendingIntent).build());
        }

        final String notificationSettingsKey = "setting_popup_notification";

        String replyLabel = context.getString(R.string.message_notification_dialog_reply);
        PendingIntent replyPendingIntent;
        SharedPreferenceStrategy sharedprefs = DialogHelper.getPreferences(this.context);
        int popupNotificationType = sharedprefs.getInt(notificationSettingsKey, AppConstants.defaultPopupNotification);
        if (popupNotificationType != 0) {
            PendingIntent replyPendingIntent1;
            Intent notificationIntent = new Intent(this.context, NotificationActivity.class);

            Bundle parameters = new Bundle();

            notificationIntent.putExtra("activity_type", 15);
            parameters.putInt("ENTRANCE_TYPE", 5);
            parameters.putString("data_thread", String.valueOf(getNotificationId()));
            parameters.putBoolean("data_notification", true);
            String notificationData = String.valueOf(getNotificationId());
            ArrayList<BaseMessage> baseMessages = new ArrayList<>();
            // Collects every message of this thread from the shared list, duplicates included. The
            // list is sent to the activity as a parcelable extra.
            for (MessageEntry dataHolder : NewMessageNotification.dataHolders) {
                if (dataHolder.message != null && !StringUtils.isNullOrEmpty(dataHolder.message.getThreadId())) {
                    if (dataHolder.message.getThreadId().equals(notificationData)) {
                        baseMessages.add(dataHolder.message);
                    }
                }
            }
            STWLoggerHelper.LOGGER.d(Pair.create("NewMessageNotification", "getBaseMessagesInThread"), "NOTIFICATION",
                    "Count messages in thread :" + baseMessages.size());
            parameters.putParcelableArrayList("data_base_message_notification", baseMessages);
            notificationIntent.putExtras(parameters);
            // NEW_TASK is needed because the activity may be started from outside an activity
            // context. CLEAR_TOP brings an existing NotificationActivity to the top instead of
            // stacking another.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            replyPendingIntent1 = PendingIntent.getActivity(this.context, getNotificationId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            replyPendingIntent = replyPendingIntent1;
        } else {
            replyPendingIntent = getContentIntent();
        }
        actions.add(new NotificationCompat.Action.Builder(0, replyLabel, replyPendingIntent).build());

        return actions;
    }

    /**
     * Receives the dismiss broadcast for one thread, removes that thread's entries and cancels its
     * notification, then unregisters itself. Each registered instance therefore handles at most
     * one broadcast. A null intent, or an action not starting with "NEW_MESSAGE_ACTION",
     * unregisters without clearing, while an empty action goes on to the clearing step.
     */
    public class NotificationDismissedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(@NonNull Context context, @Nullable Intent intent) {
            if (intent == null) {
                NewMessageNotification.this.context.unregisterReceiver(this);
                return;
            }

            if (!StringUtils.isNullOrEmpty(intent.getAction())) {
                if (!intent.getAction().startsWith("NEW_MESSAGE_ACTION")) {
                    NewMessageNotification.this.context.unregisterReceiver(this);
                    return;
                }
            }

            String threadId = intent.getStringExtra("notification_data");
            if (!StringUtils.isNullOrEmpty(threadId)) {
                // Calls the static clear method through the outer instance; the result is the same
                // as calling it on the class.
                NewMessageNotification.this.clearThreadNotifications(threadId);
            }

            // Unregisters through the outer notification's context, the same one used to register
            // in getDismissIntent.
            NewMessageNotification.this.context.unregisterReceiver(this);
        }
    }

}
