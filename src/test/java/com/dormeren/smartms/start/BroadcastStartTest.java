package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.dormeren.smartms.R;
import com.dormeren.smartms.call.features.broadcast.activity.BroadcastActivity;
import com.dormeren.smartms.messaging.view.BaseMessageActionBarView;
import com.dormeren.smartms.messaging.view.ThreadItemViewKt;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.Calls;

/** Alice opens her group's broadcast conversation, joins its running broadcast from there, and leaves it. */
public class BroadcastStartTest extends OnSignInScreen {

    private static Activity next(List<Activity> trail) throws Exception {
        assertTrue(AppStart.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        AppStart.followStarted(trail);
        CallSteps.idle(2);
        return trail.get(trail.size() - 1);
    }

    @Test
    public void aBroadcastIsJoinedFromItsConversation() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO);
        // Bob broadcasts twice to the Team group: the first makes its broadcast conversation, the second runs in it.
        for (int i = 0; i < 2; i++) {
            Calls.of(server).broadcast("acmecorp", "bob", "group:1001");
            AppStart.click(next(trail), R.id.reject_call);
            CallSteps.idle(5);
        }
        assertEquals("[1|1]", MessageSendTest.rows("select broadcast_group_call, call_in_progress from threads").toString());

        // The row is opened by a tap on its picture (its Join word, in the middle of the row, joins the call instead).
        AppStart.tap(CallSteps.find(main.getWindow().getDecorView(), ThreadItemViewKt.class).findViewById(R.id.id_2a4));
        Activity conversation = next(trail);
        MessageSendTest.find(conversation, BaseMessageActionBarView.class).onJoinCallButtonClicked();
        Activity screen = next(trail);
        assertEquals(BroadcastActivity.class, screen.getClass());
        assertTrue(HostVoip.LOG.toString(), HostVoip.LOG.toString().matches(".*start \\d+ \\[33600000002@.*"));

        // The stand-in keeps alice's session as a broadcast of the group's conversation to bob.
        Calls.Session session = Calls.of(server).sessions().get(2);
        assertTrue(session.toString(), session.from.login.equals("alice") && Calls.of(server).isBroadcast(session)
                && session.groupId != null && session.invited.toString().equals("[acmecorp/bob]"));
        // Leaving the broadcast stops alice's session and closes the screen.
        AppStart.click(screen, R.id.reject_call);
        CallSteps.idle(5);
        assertTrue(HostVoip.LOG.toString(), HostVoip.LOG.toString().matches(".*start (\\d+) .*stop \\1\\].*"));
        assertTrue(screen.isFinishing());
    }
}
