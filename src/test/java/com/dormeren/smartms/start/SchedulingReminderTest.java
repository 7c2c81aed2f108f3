package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.dormeren.smartms.R;
import com.dormeren.smartms.scheduling.ui.notification.ReminderNotification;
import com.dormeren.smartms.schedulingcore.receivers.ServiceOrderReminderReceiver;

import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import standin.Scheduling;

/**
 * Scheduling reminders: on the scheduling tab alice picks a reminder period of 15 minutes (the "more" menu's
 * first entry); the back office then gives her a service order for tomorrow noon, which the app fetches when she moves
 * to tomorrow: a new order sets the reminder alarm 15 minutes before its start (ReminderManager
 * handleNewServiceOrderReceived, from the order sync), and the alarm raises the reminder notification naming the order.
 */
public class SchedulingReminderTest extends OnSignInScreen {

    @Test
    public void aNewServiceOrderSetsTheReminderWhichNamesIt() throws Exception {
        // Android 13's notification permission, granted as a user does when the app first asks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Activity main = SchedulingTest.schedulingTab(server, login);
        AppStart.click(main, R.id.more_daily);
        SchedulingSettingsTest.pick(SchedulingSettingsTest.popupList(), main.getString(R.string.reminder_period));
        AlertDialog periods = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.reminder_period), String.valueOf(shadowOf(periods).getTitle()));
        AppStart.tapRow(periods.getListView(), 0);
        AppStart.tap(periods.getButton(DialogInterface.BUTTON_POSITIVE));
        AppStart.settle();

        long start = LocalDate.now().plusDays(1).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        Scheduling.assign(server, "acmecorp", "alice", "Boiler repair", "Claire", "Dupont", start, 60);
        AppStart.click(main, R.id.iv_date_next_day);
        assertTrue(AppStart.visibleTexts(main).toString(), AppStart.settleUntil(() -> AppStart.visibleTexts(main).toString().contains("Boiler repair")));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        assertTrue(AppStart.settleUntil(() -> reminder(alarms) != null));
        ShadowAlarmManager.ScheduledAlarm alarm = reminder(alarms);
        assertEquals(start - 15 * 60_000L, alarm.getTriggerAtMs());

        alarms.fireAlarm(alarm);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder's own (its channel): the order's arrival with its process raised another that names it.
        assertTrue(AppStart.settleUntil(() -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> ReminderNotification.SERVICE_ORDER_CHANNEL_ID.equals(n.getChannelId())
                        && String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Boiler repair"))));
    }

    /** The alarm set for the scheduling reminder receiver, or null. */
    static ShadowAlarmManager.ScheduledAlarm reminder(ShadowAlarmManager alarms) {
        return alarms.getScheduledAlarms().stream().filter(a -> a.operation != null && shadowOf(a.operation).getSavedIntent().getComponent() != null
                && ServiceOrderReminderReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                .findFirst().orElse(null);
    }
}
