package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.dormeren.smartms.R;
import com.dormeren.smartms.call.features.walkietalkie.activity.WalkiesTalkieActivity;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.Calls;

/** Push-to-talk after sign-in: bob's walkie-talkie call reaches alice, she takes the floor and gives it back. */
public class PttTest extends OnSignInScreen {

    private static void waitFor(int seconds) throws InterruptedException {
        AppStart.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        AppStart.settle();
    }

    @Test
    public void theFloorIsTakenAndReleased() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        // Granted as alice grants them in the system's dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO);
        Calls.of(server).invite("acmecorp", "bob", "alice", "WALKIETALKIE", "AUDIO");
        assertTrue(AppStart.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        AppStart.followStarted(trail);
        Activity screen = trail.get(trail.size() - 1);
        assertEquals(WalkiesTalkieActivity.class, screen.getClass());
        assertTrue(AppStart.visibleTexts(screen).toString(), AppStart.visibleTexts(screen).contains("Bob Durand"));
        // Bob has no photo, so the walkie-talkie screen shows the default background behind the call.
        android.widget.ImageView background = screen.findViewById(R.id.walkie_talkie_blurred_image_background);
        assertTrue("no background shown on the walkie-talkie screen", AppStart.settleUntil(() -> background.getDrawable() != null));
        assertEquals(R.drawable.background_mainscreen, shadowOf(background.getDrawable()).getCreatedFromResId());

        AppStart.click(screen, R.id.iv_call_accept);
        waitFor(2);
        STWPTTCall call = (STWPTTCall) STWCallManager.getInstance().getActiveCall();
        assertFalse(call.iAmTalking());

        // Pressing the push button asks for the floor; the stand-in grants it.
        View button = screen.findViewById(R.id.ptt_action_overlay);
        AppStart.press(button);
        waitFor(1);
        assertTrue(HostVoip.LOG.toString(), HostVoip.LOG.toString().contains("requestFloor"));
        assertTrue(call.iAmTalking());

        // Letting it go gives the floor back.
        AppStart.release();
        waitFor(1);
        assertTrue(HostVoip.LOG.toString(), HostVoip.LOG.toString().contains("releaseFloor"));
        assertFalse(call.iAmTalking());

        AppStart.click(screen, R.id.ll_end_call);
        waitFor(5);
        assertTrue(screen.isFinishing());
    }
}
