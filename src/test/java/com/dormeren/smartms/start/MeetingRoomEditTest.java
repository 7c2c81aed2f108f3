package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;
import com.dormeren.smartms.messaging.view.ThreadBottomBarKt;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.MeetingRooms;

/**
 * A meeting room renamed, then deleted: alice's room (kept by the stand-in) is listed on the meeting-room screen; its edit
 * button, a new name and Save change it at the stand-in, and the list shows the new name; its delete button,
 * confirmed, removes it there and from the list.
 */
public class MeetingRoomEditTest extends OnSignInScreen {

    @Test
    public void aRoomRenamedThenDeletedIsChangedAtTheServerAndInTheList() throws Exception {
        MeetingRooms.create(server, "acmecorp", "alice", "organization", "Weekly briefing");
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        assertTrue(AppStart.settleUntil(() -> STWCallApi.INSTANCE.isMeetingRoomAllowed(main)));
        Object bar = MessageSendTest.field(MessageSendTest.find(main, ThreadBottomBarKt.class), "mBinding");
        AppStart.tap(((View) bar.getClass().getField("sendButton").get(bar)));
        AppStart.settle();
        AppStart.pickOption(main.getString(R.string.menu_meeting_room));
        AppStart.followStarted(trail);
        Activity rooms = trail.get(trail.size() - 1);
        AppStart.click(rooms, R.id.filter_layout);
        assertTrue(AppStart.settleUntil(() -> AppStart.visibleTexts(rooms).contains("Weekly briefing")));

        SettingsCustomizeAppTest.tapSetting(rooms, R.id.edit_button);
        AppStart.settle();
        AppStart.type(rooms, R.id.id_8dc, "Monthly review");
        AppStart.click(rooms, R.id.id_8e8);
        assertTrue(server.httpSide().received().toString(), AppStart.settleUntil(
                () -> "Monthly review".equals(MeetingRooms.owned(server, "acmecorp", "alice").get(0).optString("Label"))));
        assertEquals(1, MeetingRooms.owned(server, "acmecorp", "alice").size());
        AppStart.click(rooms, R.id.filter_layout);
        assertTrue(AppStart.visibleTexts(rooms).toString(), AppStart.settleUntil(() -> AppStart.visibleTexts(rooms).contains("Monthly review")));

        // Its delete button, confirmed: the stand-in no longer holds it and the list is empty again.
        SettingsCustomizeAppTest.tapSetting(rooms, R.id.delete_button);
        AppStart.settle();
        AppStart.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(AppStart.settleUntil(() -> MeetingRooms.owned(server, "acmecorp", "alice").isEmpty()));
        assertTrue(AppStart.settleUntil(() -> !AppStart.visibleTexts(rooms).contains("Monthly review")));
    }
}
