package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dormeren.smartms.R;
import com.dormeren.smartms.call.features.videocall.activity.VideoCallActivity;
import com.dormeren.smartms.call.features.videocall.view.VoIPVideoCallView;

import java.util.List;

import org.junit.Test;

/**
 * A video call's controls slide away three seconds after the camera switch is pressed (full screen); a tap on the
 * picture brings them back, so the call can still be hung up.
 */
public class VideoCallFullScreenTest extends OnSignInScreen {

    @Test
    public void aTapOnThePictureBringsTheControlsBack() throws Exception {
        List<Activity> trail = CallSteps.withBob(login, server);
        VideoCallActivity call = (VideoCallActivity) CallSteps.option(trail, R.string.menu_video_call);
        VoIPVideoCallView view = (VoIPVideoCallView) call.getBaseVoipView();
        AppStart.tap(view.binding.keypadButton);
        CallSteps.idle(4);
        assertTrue(view.getFullScreen());
        assertTrue(view.binding.bottomLayout.getTranslationY() > 0);
        AppStart.tap(view.binding.qualityIcon);
        CallSteps.idle(1);
        assertEquals(0f, view.binding.bottomLayout.getTranslationY(), 0f);
        AppStart.click(call, R.id.reject_call_btn);
        CallSteps.idle(5);
        assertTrue(call.isFinishing());
    }
}
