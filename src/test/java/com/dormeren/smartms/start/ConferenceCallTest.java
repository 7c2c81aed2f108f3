package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.activity.ConferenceCallActivity;
import java.util.List;
import org.junit.Test;
import standin.Calls;

/**
 * An audio conference from bob's conversation with bob and the Team group, on the VoIP stand-in and the server's
 * calls part: it connects, chloe is added from the call screen's picker, alice hangs up.
 */
public class ConferenceCallTest extends OnSignInScreen {

    @Test
    public void aConferenceConnectsTakesAParticipantAndEnds() throws Exception {
        List<Activity> trail = CallSteps.withBob(login, server);
        CallSteps.pick(CallSteps.option(trail, R.string.menu_conference_call), "Team");
        AppStart.followStarted(trail);
        Activity call = trail.get(trail.size() - 1);
        assertEquals(ConferenceCallActivity.class, call.getClass());
        CallSteps.idle(3);
        // Connected: its timer runs; the server keeps the conference with bob (himself and as Team's member) invited.
        assertTrue(AppStart.visibleTexts(call).toString(), AppStart.visibleTexts(call).stream().anyMatch(t -> t.matches("00:0\\d")));
        assertTrue(HostVoip.LOG.toString(), HostVoip.LOG.toString().matches(".*newCall (\\d+) CONFERENCE AUDIO, start \\1 \\[33600000002@localhost, Team\\].*"));
        Calls.Session conference = Calls.of(server).sessions().get(0);
        assertEquals(conference.toString(), "CONFERENCE [acmecorp/bob]", conference.type + " " + conference.invited);

        // Add participant: the picker's chloe comes back to the call screen (the system hands it the result).
        AppStart.click(call, R.id.formFeedbackIcon);
        AppStart.settle();
        AppStart.followStarted(trail);
        Activity picker = trail.get(trail.size() - 1);
        CallSteps.pick(picker, "Chloe Leroy");
        shadowOf(call).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        CallSteps.idle(3);
        // Invited through the user agent; the server keeps chloe in the conference too.
        assertTrue(HostVoip.LOG.toString(), HostVoip.LOG.toString().matches(".*invite \\d+ \\+33600000004@.*"));
        assertEquals("[acmecorp/bob, acmecorp/chloe]", conference.invited.toString());

        AppStart.click(call, R.id.rejectCall);
        CallSteps.idle(5);
        assertTrue(HostVoip.LOG.toString(), HostVoip.LOG.toString().matches(".*stop \\d+.*"));
        assertTrue(call.isFinishing());
    }
}
