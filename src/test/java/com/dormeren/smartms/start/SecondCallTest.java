package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dormeren.smartms.R;
import com.dormeren.smartms.call.features.livecall.activity.LiveCallActivity;

import java.util.List;

import org.junit.Test;

/**
 * Two free calls to bob, one after the other, from the conversation's options: the second one connects too (the
 * first call's repository, cached under the conversation, used to be reused, already stopped).
 */
public class SecondCallTest extends OnSignInScreen {

    @Test
    public void aSecondCallAfterTheFirstConnects() throws Exception {
        List<Activity> trail = CallSteps.withBob(login, server);
        for (int round = 1; round <= 2; round++) {
            Activity call = CallSteps.option(trail, R.string.menu_free_call);
            assertEquals(LiveCallActivity.class, call.getClass());
            assertTrue(AppStart.visibleTexts(call).toString(), AppStart.visibleTexts(call).stream().anyMatch(t -> t.matches("00:0\\d")));
            AppStart.click(call, R.id.more_button);
            CallSteps.idle(5);
            assertTrue(call.isFinishing());
            assertEquals(HostVoip.LOG.toString(), round, HostVoip.LOG.stream().filter(l -> l.matches("start \\d+ \\[33600000002@.*")).count());
        }
    }
}
