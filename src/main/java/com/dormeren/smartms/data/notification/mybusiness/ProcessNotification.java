/*
 * Builds notifications for business-process events, one per process id, while a static list
 * records every (process, action) entry created across instances. Each constructor appends its
 * entry and then computes the title, timestamp, icon and content text; when the list holds more
 * than one entry for the same id, the text becomes a count instead. shouldDisplay and
 * getContentIntent read the shared conversation state to hide or neutralise notifications, except
 * for expired and not-allowed actions. getDeleteIntent registers a one-shot receiver that, on
 * dismissal, calls clearProcess, which cancels the posted notification and drops that id's
 * entries; clearAll does this for every id.
 */
package com.dormeren.smartms.data.notification.mybusiness;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.mybusiness.STWMyBusinessSettingsManager;
import com.dormeren.smartms.lib.core.api.mybusiness.STWTemplateManager;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;
import com.dormeren.smartms.ui.activity.NotificationActivity;
import com.teamontherun.R;

import f.t.a.j.a.NotificationConfig;
import f.t.a.j.c.a0.BaseNotification;
import f.t.a.l.f.a.d.DialogHelper;
import f.t.a.u.j.ConversationStateHolder;
import f.t.a.v.BitmapUtil;
import f.t.a.v.DateFormatUtils;
import f.t.a.v.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ProcessNotification extends BaseNotification {

    private static final String TAG = "ProcessNotification";

    /**
     * Shared by all instances and threads; every add, remove and clear synchronizes on the list
     * itself.
     */
    public static final List<ProcessEntry> entries = new ArrayList<>();

    public String lastUpdateText;
    public String contentText;
    public String processLabel;
    public Bitmap icon;
    /**
     * The same object is stored in entries, so getContentIntent can remove exactly this
     * notification's entry by identity.
     */
    public ProcessEntry processEntry;

    /**
     * A non-static inner class, so each entry keeps a reference to the ProcessNotification that
     * created it.
     */
    public final class ProcessEntry {
        public int action;
        public ProcessItem processItem;
    }

    public ProcessNotification(@NonNull Context context, @NonNull ProcessItem processItem, int action) {
        super(context);
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, TAG), "NOTIFICATION", "new ProcessNotification ");
        processEntry = new ProcessEntry();
        processEntry.processItem = processItem;
        processEntry.action = action;
        // The entry is added before updateNotificationData runs, so the count it computes always
        // includes this entry and is at least 1.
        synchronized (entries) {
            entries.add(processEntry);
            STWLoggerHelper.LOGGER.i(Pair.create(TAG, TAG), "NOTIFICATION", "add current process to data");
        }
        updateNotificationData();
    }

    public void updateNotificationData() {
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "updateNotificationData"), "NOTIFICATION", "show process notification");
        ProcessItem currentProcessItem = processEntry.processItem;
        int action = processEntry.action;

        // set lastUpdateText
        this.lastUpdateText = DateFormatUtils.formatDate(context, new Date(Long.valueOf(currentProcessItem.getLastUpdateDate())));
        // set processLabel
        this.processLabel = currentProcessItem.getLabel();

        //look how many data are there because for each action of the same process uuid is stored in data
        //count number of same process update :
        String processId = currentProcessItem.getId();
        // Only the size of this list is used: it counts entries whose id equals this process's id.
        // E.g. entries with ids 7, 7, 9 and a current id of 7 give a count of 2.
        List<String> processUuid = new ArrayList<>();
        synchronized (entries) {
            for (ProcessEntry processData : entries) {
                // Entries with a null or empty id are never counted.
                if (!StringUtils.isNullOrEmpty(processData.processItem.getId())
                        && processData.processItem.getId().equals(processId)) {
                    processUuid.add(processData.processItem.getId());
                    STWLoggerHelper.LOGGER.d(
                            Pair.create(TAG, "countUpdatesInProcess"),
                            "NOTIFICATION",
                            "add process uuid to list"
                    );
                }
            }
        }
        STWLoggerHelper.LOGGER.d(
                Pair.create(TAG, "countUpdatesInProcess"),
                "NOTIFICATION",
                new StringBuilder(" data process size :").append(entries.size())
                        .toString()
        );
        STWLoggerHelper.LOGGER.d(
                Pair.create(TAG, "countUpdatesInProcess"),
                "NOTIFICATION",
                new StringBuilder("Count of updates in process :").append(processUuid.size())
                        .toString()
        );
        int processNumber = processUuid.size();
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "updateNotificationData"), "NOTIFICATION", "count of updates in process :" + processNumber);
        // set contentText
        if (processNumber == 1) {
            if (action == 1) {
                contentText = String.format(context.getString(R.string.my_business_status_notification_started_process), processLabel, getSenderDisplayName());
            } else if (action == 2) {
                contentText = processLabel + " "
                        + context.getString(R.string.my_business_status_notification_updated_process)
                        + " " + getSenderDisplayName();
            } else if (action == 3) {
                contentText = processLabel + " "
                        + context.getString(R.string.my_business_status_notification_completed_process)
                        + " " + getSenderDisplayName();
            } else if (action == 4) {
                contentText = processLabel + " "
                        + context.getString(R.string.my_business_status_notification_canceled_process)
                        + " " + getSenderDisplayName();
            } else if (action == 5) {
                contentText = String.format(context.getString(R.string.my_business_status_notification_expired_24_process), processLabel);
            } else if (action == 6) {
                contentText = String.format(context.getString(R.string.my_business_status_notification_expired_process), processLabel);
            } else if (action == 7) {
                contentText = String.format(context.getString(R.string.my_business_status_notification_escalated_process), processLabel);
            } else if (action == 8) {
                contentText = String.format(context.getString(R.string.my_business_status_notification_escalated_time_end_process), processLabel);
            } else if (action == 9) {
                contentText = String.format(context.getString(R.string.my_business_recipients_not_allowed_notification), processLabel);
            }
        } else {
            // Two or more updates for the same process collapse into a single text carrying the
            // count as a string argument.
            contentText = context.getString(R.string.notification_multiple_process_content, String.valueOf(processNumber));
        }

        // set processIcon
        icon = STWTemplateManager.getInstance().geTemplateIcon(currentProcessItem.getIcon(), 1);
        if (icon == null) {
            icon = BitmapUtil.loadBitmap(context, R.drawable.ic_process_item_default_notification);
        }
    }

    /**
     * Actions 5 and 6 are always shown, even when the business feature is off. Otherwise the
     * feature must be allowed, and then a pending text with activityType 18 hides the notification
     * unless the action is 9.
     */
    @Override
    public boolean shouldDisplay() {
        boolean myBusinessAllowed = STWMyBusinessSettingsManager.getInstance().isMyBusinessAllowed(context);
        if (5 == processEntry.action
                || 6 == processEntry.action) {
            return true;
        } else if (myBusinessAllowed) {
            ConversationStateHolder.PendingText pendingText = ConversationStateHolder.getInstance().pendingText;
            return pendingText == null || pendingText.activityType != 18 || 9 == processEntry.action;
        } else
            return false;
    }

    @NonNull
    @Override
    public String getTag() {
        return "PROCESS";
    }

    @Override
    public int getNotificationId() {
        // Parsed on every call, so a non-numeric id throws NumberFormatException here and in every
        // caller, including getContentIntent.
        return Integer.parseInt(processEntry.processItem.getId());
    }

    @Nullable
    @Override
    public Uri getSound() {
        return null;
    }

    @Override
    public int getColor() {
        return -1;
    }

    @Override
    public int getSmallIcon() {
        return R.drawable.notification_top_icon_lollipop;
    }

    @NonNull
    @Override
    public String getChannelId() {
        return NotificationConfig.getChannelId("MY_BUSINESS_NOTIFICATION_CHANNEL_ID");
    }

    @NonNull
    @Override
    public String getGroupId() {
        return "MY_BUSINESS_NOTIFICATION_GROUP_ID";
    }

    @Nullable
    @Override
    public String getSubText() {
        // Checks the shared list rather than this entry, so the label is returned whenever any
        // process has an entry.
        if (entries != null && !entries.isEmpty())
            return processEntry.processItem.getLabel();
        else
            return null;
    }

    @NonNull
    @Override
    public String getContentText() {
        return contentText;
    }

    @Nullable
    @Override
    public String getContentInfo() {
        return lastUpdateText;
    }

    @Nullable
    @Override
    public Bitmap getLargeIcon() {
        return icon;
    }

    @NonNull
    @Override
    public String getContentTitle() {
        return processLabel;
    }

    @Nullable
    @Override
    public PendingIntent getContentIntent() {
        // Actions 5 and 6 count as expired and 9 as not allowed; these are the only actions that
        // bypass the pending-text checks below.
        int action = processEntry.action;
        boolean isExpired = 5 == action || 6 == action;
        boolean isNotAllowed = 9 == action;

        ConversationStateHolder.PendingText pendingText = ConversationStateHolder.getInstance().pendingText;
        // When a pending text with activityType 18 exists, ordinary actions get no tap intent at
        // all.
        if (pendingText != null && pendingText.activityType == 18 && !(isExpired || isNotAllowed)) {
            return null;
        }
        String processUuid = processEntry.processItem.getProcessUUID();
        boolean isAppForeground = DialogHelper.isAppForeground(context);
        // After the check above, reaching this point with activityType 18 means the action is 5, 6
        // or 9; the !isExpired term narrows it to 9 only, for the same process uuid and with the
        // app in the foreground.
        if (pendingText != null && pendingText.activityType == 18
                && processUuid.equals(pendingText.processUuid) && isAppForeground && !isExpired) {
            // Don't display notification if user is already on this form
            boolean isProcessFormActivityVisible = DialogHelper.isProcessFormVisible(context);
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "configIntent"), "NOTIFICATION",
                    "Don't display notification : current page is processFormActivity activity");
            if (isProcessFormActivityVisible) {
                // Removing the entry added by this notification undoes the count when the user
                // is already on the form.
                synchronized (entries) {
                    if (!entries.isEmpty())
                        entries.remove(processEntry);
                }
                return null;
            }
        }
        // The tap opens NotificationActivity with the process uuid and the action, so the
        // receiving screen knows which event was tapped.
        Intent intent = new Intent(context, NotificationActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("activity_type", 22);
        bundle.putInt("ENTRANCE_TYPE", 27);
        bundle.putString("process_uuid", processEntry.processItem.getProcessUUID());
        bundle.putInt("process_notif_action", processEntry.action);
        intent.putExtras(bundle);
        // The process id is the request code, giving each process its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes the extras when the same process notifies again.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, getNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "configIntent"), "NOTIFICATION", "go to process form activity");
        return pendingIntent;
    }

    @Nullable
    @Override
    public RemoteViews getCustomContentView() {
        return null;
    }

    @Nullable
    @Override
    public PendingIntent getDeleteIntent() {
        // Recomputes the display fields before building the delete intent, so the text matches the
        // current entry count.
        updateNotificationData();
        String uuid = processEntry.processItem.getId();
        // Putting the process id into the action lets each receiver's filter match only its own
        // process's dismissal broadcast; the extra carries the same id for clearProcess.
        String actionId = "PROCESS_ACTION" + uuid;
        Intent onDismissIntent = new Intent(actionId);
        onDismissIntent.putExtra("notification_data", uuid);
        // Request code 0 is shared, but intents with different actions still yield distinct
        // PendingIntents.
        PendingIntent dismissIntent = PendingIntent.getBroadcast(context, 0, onDismissIntent, 0);

        NotificationDismissedReceiver notificationDismissedReceiver = new NotificationDismissedReceiver();
        // Registered on the application context with a permission string, so only senders holding
        // that permission can deliver the dismissal broadcast.
        context.getApplicationContext().registerReceiver(notificationDismissedReceiver,
                new IntentFilter("PROCESS_ACTION" + uuid),
                "com.teamontherun.SW_DISMISS_NOTIFICATION",
                null);

        return dismissIntent;
    }

    @Override
    public int getNotificationType() {
        return 15;
    }

    /**
     * Cancels the notification posted under tag "PROCESS" for this id, then removes every entry
     * with the same id so the next notification for it starts counting from 1 again.
     */
    public static void clearProcess(@NonNull String processId) {
        if (StringUtils.isNullOrEmpty(processId)) {
            STWLoggerHelper.LOGGER.w(Pair.create(TAG, "clear"), "NOTIFICATION", "ProcessId is null, we can't clear notification");
            return;
        }
        // The id must parse as an integer, or NumberFormatException is thrown before any entry is
        // removed.
        cancelNotification(MainApplication.getContext(), Integer.parseInt(processId));

        synchronized (entries) {
            Iterator<ProcessEntry> iterator = entries.iterator();
            while (iterator.hasNext()) {
                ProcessEntry entry = iterator.next();
                if (processId.equals(entry.processItem.getId())) {
                    // The iterator's own remove is used, because removing through the list during
                    // a for-each would throw ConcurrentModificationException.
                    iterator.remove();
                }
            }
        }
    }

    public static void cancelNotification(@NonNull Context context, int processId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel("PROCESS", processId);
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "cancelNotification"), "NOTIFICATION", "Cancel Process Notification");
    }

    public static void clearAll() {
        // A set collects each id once, so a process with several entries is cancelled only once;
        // the cancels run outside the lock.
        HashSet<String> pids = new HashSet<>();
        synchronized (entries) {
            for (ProcessEntry processEntry : entries) {
                if (!StringUtils.isNullOrEmpty(processEntry.processItem.getId())) {
                    pids.add(processEntry.processItem.getId());
                }
            }
        }
        for (String pid : pids) {
            if (!StringUtils.isNullOrEmpty(pid))
                cancelNotification(MainApplication.getContext(), Integer.parseInt(pid));
        }
        // The list is cleared in a second locked block, so entries added between the two blocks
        // are dropped without their notification being cancelled.
        synchronized (entries) {
            entries.clear();
        }
    }

    /**
     * Returns the sender name, but replaces it with the "me" string when the sender's number
     * matches the user's own. E.g. sender "33612345678@host" and own number "+33612345678" compare
     * as "33612345678" on both sides. No replacement is tried when the sender name is empty.
     */
    public final String getSenderDisplayName() {
        String displayName = processEntry.processItem.getSenderName();
        if (!StringUtils.isNullOrEmpty(displayName)) {
            String senderNumberInternational = processEntry.processItem.getSender().split("@")[0];
            if (!StringUtils.isNullOrEmpty(senderNumberInternational)) {
                PhoneItem sentFrom = STWAccountSettings.getInstance().getUserPhone(context);
                if (sentFrom != null) {
                    String myPhone = sentFrom.getInternationalNumber();
                    if (!StringUtils.isNullOrEmpty(myPhone) && myPhone.replace("+", "").equals(senderNumberInternational)) {
                        // Sender is me
                        displayName = context.getString(R.string.my_business_sender_name_me);
                    }
                }
            }
        }
        return displayName;
    }

    /**
     * BroadcastReceiver class implemented to receive Intent callbacks when a notification is dismissed by the users
     * or swipe removed.
     */
    public class NotificationDismissedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(@NonNull Context context, @Nullable Intent intent) {
            String action;
            if (intent == null) {
                ProcessNotification.this.context.unregisterReceiver(this);
                return;
            }
            action = intent.getAction();
            // A null or empty action is treated like a process dismissal; the id from the extra is
            // cleared only when present.
            if (StringUtils.isNullOrEmpty(action) || action.startsWith("PROCESS_ACTION")) {
                String uuid = intent.getStringExtra("notification_data");
                if (!StringUtils.isNullOrEmpty(uuid)) {
                    clearProcess(uuid);
                }
                ProcessNotification.this.context.unregisterReceiver(this);
            } else {
                ProcessNotification.this.context.unregisterReceiver(this);
            }
        }
    }
}
