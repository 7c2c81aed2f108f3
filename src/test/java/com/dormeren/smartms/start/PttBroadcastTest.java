package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.dormeren.smartms.R;
import com.dormeren.smartms.call.features.broadcast.activity.BroadcastActivity;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.Calls;

/** Bob's broadcast push-to-talk call opens alice's broadcast screen: she listens, may not take the floor, and leaves. */
public class PttBroadcastTest extends OnSignInScreen {

    @Test
    public void aBroadcastIsHeardButNotAnswered() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO);
        Calls.of(server).broadcast("acmecorp", "bob", "alice");
        assertTrue(AppStart.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        AppStart.followStarted(trail);
        Activity screen = trail.get(trail.size() - 1);
        CallSteps.idle(2);
        assertEquals(BroadcastActivity.class, screen.getClass());
        assertTrue(AppStart.visibleTexts(screen).toString(), AppStart.visibleTexts(screen).toString().contains("Bob Durand"));
        STWPTTCall call = (STWPTTCall) STWCallManager.getInstance().getActiveCall();
        assertTrue(call.isBroadcastCall() && call.isSessionRunning());

        // Bob holds the floor; her push button is shown disabled (a finger on it does nothing) and asks for none.
        View button = screen.findViewById(R.id.broadcast_call_push_button).findViewById(R.id.ptt_action_overlay);
        assertTrue(button.isShown() && !button.isEnabled());
        CallSteps.idle(1);
        assertFalse(HostVoip.LOG.toString(), HostVoip.LOG.toString().contains("requestFloor"));
        assertFalse(call.iAmTalking());

        // Leaving the broadcast stops the session and closes the screen.
        AppStart.click(screen, R.id.reject_call);
        CallSteps.idle(5);
        assertTrue(HostVoip.LOG.toString(), HostVoip.LOG.toString().contains("stop "));
        assertTrue(screen.isFinishing());
    }
}
