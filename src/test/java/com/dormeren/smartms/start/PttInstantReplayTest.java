package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dormeren.smartms.R;
import com.dormeren.smartms.call.features.walkietalkie.activity.WalkiesTalkieActivity;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.Calls;

/** Instant replay in a push-to-talk call: bob's burst is recorded, the replay button wakes up and shows it. */
public class PttInstantReplayTest extends OnSignInScreen {

    @Test
    public void bobsBurstIsReplayed() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO);
        Calls.of(server).invite("acmecorp", "bob", "alice", "WALKIETALKIE", "AUDIO");
        assertTrue(AppStart.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        AppStart.followStarted(trail);
        Activity screen = trail.get(trail.size() - 1);
        assertEquals(WalkiesTalkieActivity.class, screen.getClass());
        AppStart.click(screen, R.id.iv_call_accept);
        CallSteps.idle(2);

        // Allowed by the organization and switched on: shown, but nothing to replay yet.
        View replay = screen.findViewById(R.id.walkie_talkie_instant_replay_button);
        assertEquals(View.VISIBLE, replay.getVisibility());
        assertFalse(replay.isEnabled());

        // Bob talks for three seconds: the recorder keeps his burst and the button wakes up.
        HostVoip.remoteBurst(STWCallManager.getInstance().getActiveCall().getSessionID(), 3000);
        CallSteps.idle(4);
        assertTrue(HostVoip.LOG.toString(), HostVoip.LOG.toString().contains("burstRecorded"));
        assertTrue(replay.isEnabled());

        AppStart.tap(replay);
        CallSteps.idle(1);
        DialogFragment details = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("InstantReplayDetailFragment");
        View row = CallSteps.withText(details.getDialog().getWindow().getDecorView(), "Bob Durand");
        assertTrue(row != null);
        // Opened on the newest burst, the player plays it: the file is read and the seek bar moves.
        String sessionId = STWCallManager.getInstance().getActiveCall().getSessionID();
        assertTrue(HostVoip.LOG.toString(), HostVoip.LOG.stream().anyMatch(line -> line.startsWith("play " + sessionId + "-")));
        SeekBar bar = (SeekBar) CallSteps.find(details.getDialog().getWindow().getDecorView(), SeekBar.class);
        int before = bar.getProgress();
        CallSteps.idle(1);
        System.out.println("SEEK " + before + " -> " + bar.getProgress() + " of " + bar.getMax());
        assertTrue(bar.getProgress() > before);
    }
}
