package com.dormeren.smartms.start;

import static com.dormeren.smartms.start.MessageSendTest.clickable;
import static com.dormeren.smartms.start.MessageSendTest.field;
import static com.dormeren.smartms.start.MessageSendTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.contact.view.ContactBottomBarKt;
import com.dormeren.smartms.messaging.activity.CreateConversationActivity;
import com.dormeren.smartms.messaging.activity.MessageActivity;
import com.dormeren.smartms.messaging.view.ThreadBottomBarKt;

import java.util.List;

import org.junit.Test;

import app.databinding.ContactBottomBarBinding;
import app.databinding.GroupSwitchBinding;
import standin.Messaging;

/**
 * The organization's group "Team" (alice, bob) reaches the app after sign-in (the server's CugGroups) and shows in
 * the new-message picker; a text to it is relayed by the server to the group's other member, Bob.
 */
public class MessageGroupTest extends OnSignInScreen {

    @Test
    public void aTextToTheTeamReachesBob() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        AppStart.tap(((ViewGroup) ((ViewGroup) find(main, ThreadBottomBarKt.class)).getChildAt(0)).getChildAt(2));
        AppStart.settle();
        AppStart.followStarted(trail);
        Activity picker = trail.get(trail.size() - 1);
        RecyclerView list = find(picker, RecyclerView.class);
        // The list (its rows: Bob, Chloe, then the group) is laid out a row at a time here: the group's row shows once scrolled to.
        assertTrue(AppStart.settleUntil(() -> list.getAdapter().getItemCount() == 3));
        list.scrollToPosition(2);
        AppStart.settle();
        assertTrue(AppStart.visibleTexts(picker).toString().contains("Team"));

        // Tap the group's row, then the check button: the conversation with the group opens.
        View team = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            team = shows(list.getChildAt(i), "Team") ? list.getChildAt(i) : team;
        }
        AppStart.tap(clickable(team));
        AppStart.settle();
        AppStart.tap(((ContactBottomBarBinding) field(find(picker, ContactBottomBarKt.class), "mBinding")).checkContactButton);
        AppStart.settle();
        shadowOf(main).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppStart.settle();
        AppStart.followStarted(trail);
        // A group recipient opens the new group conversation screen: name the conversation, then start it.
        Activity create = trail.get(trail.size() - 1);
        assertEquals(CreateConversationActivity.class, create.getClass());
        find(create, EditText.class).setText("Team talk");
        AppStart.settle();
        AppStart.tap(((GroupSwitchBinding) field(create, "mBinding")).fab);
        AppStart.settle();
        AppStart.followStarted(trail);
        assertEquals(MessageActivity.class, trail.get(trail.size() - 1).getClass());

        MessageSendTest.send(trail.get(trail.size() - 1), "Hello Team");

        assertTrue(server.sipSide().received().toString(), AppStart.settleUntil(() -> !Messaging.storedFor(server, "acmecorp", "bob").isEmpty()));
        Messaging.Stored kept = Messaging.storedFor(server, "acmecorp", "bob").get(0);
        assertTrue(kept.body, kept.body.contains("\"Content\":\"Hello Team\""));
        assertTrue(kept.toString(), kept.header("SWTo").contains("group:1001"));
    }

    /** Whether a text view under [view] shows [text]. */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
