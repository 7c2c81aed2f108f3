package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;
import com.dormeren.smartms.messaging.activity.SelectedConversationActivity;
import com.dormeren.smartms.messaging.view.ThreadBottomBarKt;
import com.dormeren.smartms.voip.view.VoipChannelBottomBarKt;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import standin.MeetingRooms;
import standin.Messaging;

/**
 * A meeting room's link sent into a conversation: alice's room (kept by the stand-in) is listed on the meeting-room
 * screen; its share button, "conversation" and the conversation with Bob send him the room's link.
 */
public class MeetingRoomShareTest extends OnSignInScreen {

    @Test
    public void aRoomLinkSharedIntoTheConversationWithBobReachesHim() throws Exception {
        JSONObject room = MeetingRooms.create(server, "acmecorp", "alice", "organization", "Weekly briefing");
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        Messaging.sendAs(server, "acmecorp", "bob", "alice", "Hi Alice");
        assertTrue(AppStart.settleUntil(() -> AppStart.visibleTexts(main).contains("Hi Alice") && STWCallApi.INSTANCE.isMeetingRoomAllowed(main)));
        Object bar = MessageSendTest.field(MessageSendTest.find(main, ThreadBottomBarKt.class), "mBinding");
        AppStart.tap(((View) bar.getClass().getField("sendButton").get(bar)));
        AppStart.settle();
        AppStart.pickOption(main.getString(R.string.menu_meeting_room));
        AppStart.followStarted(trail);
        Activity rooms = trail.get(trail.size() - 1);
        AppStart.click(rooms, R.id.filter_layout);
        assertTrue(AppStart.settleUntil(() -> AppStart.visibleTexts(rooms).contains("Weekly briefing")));

        SettingsCustomizeAppTest.tapSetting(rooms, R.id.share_button);
        AppStart.settle();
        AppStart.click(rooms, R.id.id_36e);
        AppStart.click(rooms, R.id.id_a28);
        AppStart.followStarted(trail);
        Activity picker = trail.get(trail.size() - 1);
        assertEquals(SelectedConversationActivity.class, picker.getClass());
        AppStart.tap(MessageSendTest.clickable(MessageSendTest.find(picker, RecyclerView.class).getChildAt(0)));
        AppStart.settle();
        Object bottomBar = MessageSendTest.field(MessageSendTest.find(picker, VoipChannelBottomBarKt.class), "mBinding");
        AppStart.tap(((View) MessageSendTest.field(bottomBar, "favoriteButton")));
        AppStart.settle();
        shadowOf(rooms).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(server.sipSide().received().toString(), AppStart.settleUntil(() -> Messaging.storedFor(server, "acmecorp", "bob").size() == 1));
        String threadId = room.getString("PublicUrl").replaceAll(".*ThreadId=", "");
        assertTrue(Messaging.storedFor(server, "acmecorp", "bob").get(0).body, Messaging.storedFor(server, "acmecorp", "bob").get(0).body.contains(threadId));
    }
}
