package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dormeren.smartms.R;
import com.dormeren.smartms.call.features.videocall.activity.VideoCallActivity;

import java.util.List;

import org.junit.Test;

/** A video call to bob from the conversation's options: the call starts with video, bob answers, alice hangs up. */
public class VideoCallTest extends OnSignInScreen {

    @Test
    public void aVideoCallConnectsAndEnds() throws Exception {
        List<Activity> trail = CallSteps.withBob(login, server);
        Activity call = CallSteps.option(trail, R.string.menu_video_call);
        assertEquals(VideoCallActivity.class, call.getClass());
        assertTrue(AppStart.visibleTexts(call).toString(), AppStart.visibleTexts(call).contains("Bob Durand"));
        // A video session (its media AUDIOVIDEO) to bob, who answered.
        assertTrue(HostVoip.LOG.toString(), HostVoip.LOG.toString().matches(".*newCall \\d+ FREECALL AUDIOVIDEO, start \\d+ \\[33600000002@.*"));
        AppStart.click(call, R.id.reject_call_btn);
        CallSteps.idle(5);
        assertTrue(HostVoip.LOG.toString(), HostVoip.LOG.toString().matches(".*stop \\d+.*"));
        assertTrue(call.isFinishing());
    }
}
