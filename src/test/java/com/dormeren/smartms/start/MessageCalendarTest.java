package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.messaging.view.SendMessageContainerView;
import com.dormeren.smartms.ui.activity.CalendarDetailActivity;
import com.dormeren.smartms.ui.activity.CalendarViewActivity;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.attachment2.CalendarMonthAdapter;
import app.attachment5.AttachmentSelectorPopupWindow;
import standin.Messaging;
import standin.MessagingFiles;

/** In a conversation with Bob the user sends today's event of the device's calendar (HostCalendar); it reaches Bob. */
public class MessageCalendarTest extends OnSignInScreen {

    @Test
    public void anEventReachesBob() throws Exception {
        HostCalendar.install();
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity conversation = MessageAttachmentTest.conversationWithBob(trail);
        AppStart.tap(MessageSendTest.composer(conversation).attachIcon);
        AppStart.settle();
        AppStart.tap(((AttachmentSelectorPopupWindow) MessageSendTest.field(MessageSendTest.find(conversation, SendMessageContainerView.class),
                "mAttachmentSelectorPopupWindow")).calendarButton);
        AppStart.settle();
        AppStart.followStarted(trail);
        CalendarViewActivity month = (CalendarViewActivity) trail.get(trail.size() - 1);
        // Today's cell lists the event; the event opens its screen, whose button and dialog hand it back.
        int today = CalendarMonthAdapter.dayCells.indexOf(LocalDate.now().toString());
        AppStart.tapRow(month.daysGrid, today);
        ListView events = month.portraitEventList;
        assertTrue(AppStart.settleUntil(() -> events.getAdapter().getCount() == 1));
        AppStart.tapRow(events, 0);
        AppStart.settle();
        AppStart.followStarted(trail);
        Activity event = trail.get(trail.size() - 1);
        assertEquals(CalendarDetailActivity.class, event.getClass());
        AppStart.click(event, R.id.calendar_detail_button);
        AppStart.settle();
        AppStart.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        AppStart.settle();
        shadowOf(month).receiveResult(event.getIntent(), shadowOf(event).getResultCode(), shadowOf(event).getResultIntent());
        shadowOf(conversation).receiveResult(month.getIntent(), shadowOf(month).getResultCode(), shadowOf(month).getResultIntent());
        AppStart.settle();
        MessageSendTest.send(conversation, "The check");

        assertTrue(AppStart.settleUntil(() -> !Messaging.storedFor(server, "acmecorp", "bob").isEmpty()));
        Messaging.Stored kept = Messaging.storedFor(server, "acmecorp", "bob").get(0);
        assertEquals(kept.toString(), "event", kept.header("MediaType"));
        String id = kept.header("AttachmentId");
        assertTrue(AppStart.settleUntil(() -> MessagingFiles.file(server, id) != null));
        assertTrue(new String(MessagingFiles.file(server, id), StandardCharsets.UTF_8).contains("Pump check"));
    }
}
