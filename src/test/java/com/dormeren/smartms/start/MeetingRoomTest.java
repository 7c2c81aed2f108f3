package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.call.features.meetingRoom.activities.CreateMeetingRoomActivity;
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;
import com.dormeren.smartms.lib.jitsi.ui.activity.MainJitsiActivity;
import com.dormeren.smartms.messaging.view.ThreadBottomBarKt;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.MeetingRooms;

/**
 * Meeting rooms from the main screen: the Conversations tab's call button offers them (the organization allows
 * meeting rooms, AllowMeetingRoom); alice names a room and creates it, the stand-in keeps it as hers, and the
 * screen's list of her rooms shows it; a tap on its link opens the conference (MainJitsiActivity).
 */
public class MeetingRoomTest extends OnSignInScreen {

    @Test
    public void aMeetingRoomCreatedIsKeptByTheServerAndListed() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        assertTrue(AppStart.settleUntil(() -> STWCallApi.INSTANCE.isMeetingRoomAllowed(main)));
        Object bar = MessageSendTest.field(MessageSendTest.find(main, ThreadBottomBarKt.class), "mBinding");
        AppStart.tap(((View) bar.getClass().getField("sendButton").get(bar)));
        AppStart.settle();
        AppStart.pickOption(main.getString(R.string.menu_meeting_room));
        AppStart.followStarted(trail);
        Activity rooms = trail.get(trail.size() - 1);
        assertEquals(CreateMeetingRoomActivity.class, rooms.getClass());

        AppStart.type(rooms, R.id.search_input, "Weekly briefing");
        AppStart.click(rooms, R.id.save_button);
        assertTrue(AppStart.settleUntil(() -> MeetingRooms.owned(server, "acmecorp", "alice").size() == 1));
        assertEquals("Weekly briefing", MeetingRooms.owned(server, "acmecorp", "alice").get(0).optString("Label"));
        // The list of her rooms (its section opened) shows the room the stand-in listed.
        AppStart.click(rooms, R.id.filter_layout);
        assertTrue(AppStart.visibleTexts(rooms).toString(),
                AppStart.settleUntil(() -> AppStart.visibleTexts(rooms).contains("Weekly briefing")));
        assertTrue(server.httpSide().received().stream().anyMatch(l -> l.startsWith("GET /meeting_room_list") && l.contains("Weekly briefing")));

        // A tap on the room's link opens it: the stand-in hands its private url and the conference screen starts.
        TextView link = rooms.findViewById(R.id.link_view);
        AppStart.tapLink(link);
        assertTrue(AppStart.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        AppStart.followStarted(trail);
        assertEquals(MainJitsiActivity.class, trail.get(trail.size() - 1).getClass());
        assertTrue(server.httpSide().received().stream().anyMatch(l -> l.startsWith("GET /meeting_room_private_url/") && l.contains("-> 200")));
    }
}
