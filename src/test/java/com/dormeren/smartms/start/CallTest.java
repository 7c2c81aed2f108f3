package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.dormeren.smartms.R;
import com.dormeren.smartms.call.features.livecall.activity.LiveCallActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.Calls;

/**
 * Calls from the main screen after sign-in, on the native VoIP stand-in (HostVoip) and the server stand-in's calls
 * part (standin.Calls).
 */
public class CallTest extends OnSignInScreen {

    /** Signs alice in; the call permissions are granted as she grants them in the system's dialog. */
    private List<Activity> signIn() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO);
        return trail;
    }

    /** Lets the VoIP stand-in's timed events (a callee answering) come. */
    private static void waitFor(int seconds) throws InterruptedException {
        AppStart.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        AppStart.settle();
    }

    @Test
    public void anIncomingCallIsShownAnsweredAndHungUp() throws Exception {
        List<Activity> trail = signIn();
        Calls.of(server).invite("acmecorp", "bob", "alice", "FREECALL", "AUDIO");

        // The server's invitation brings the call screen up, ringing, with the caller's name.
        assertTrue(AppStart.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        AppStart.followStarted(trail);
        Activity screen = trail.get(trail.size() - 1);
        assertEquals(LiveCallActivity.class, screen.getClass());
        assertTrue(AppStart.visibleTexts(screen).toString(), AppStart.visibleTexts(screen).contains("Bob Durand"));
        assertTrue(HostVoip.LOG.toString(), HostVoip.LOG.toString().matches(".*newCall \\d+ FREECALL.*"));

        // Answered: the app joins the session, bob is there, the call's timer runs.
        AppStart.click(screen, R.id.back_button);
        waitFor(2);
        assertTrue(HostVoip.LOG.toString(), HostVoip.LOG.toString().matches(".*start \\d+ \\[33600000002\\].*"));
        assertTrue(AppStart.visibleTexts(screen).toString(), AppStart.visibleTexts(screen).stream().anyMatch(t -> t.matches("00:0\\d")));

        // Hung up: the call stops and its screen closes.
        AppStart.click(screen, R.id.more_button);
        waitFor(5);
        assertTrue(HostVoip.LOG.toString(), HostVoip.LOG.toString().matches(".*stop \\d+.*"));
        assertTrue(screen.isFinishing());
    }
}
