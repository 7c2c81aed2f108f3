package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.dormeren.smartms.R;
import com.dormeren.smartms.call.features.externalcall.activity.LiveCallOutActivity;
import com.dormeren.smartms.contact.activity.DialerActivityKt;
import com.dormeren.smartms.messaging.view.ThreadBottomBarKt;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The dialer from the main screen: the Conversations tab's call button offers it (the organization allows calls
 * out, AllowCallOut); alice dials an external number, the call out is placed through the VoIP stand-in (its SwOut),
 * the callee answers on the call-out screen, and she hangs up.
 */
public class DialerCallOutTest extends OnSignInScreen {

    @Test
    public void anExternalNumberDialedIsCalledOutAndHungUp() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO);
        Activity main = trail.get(trail.size() - 1);
        Object bar = MessageSendTest.field(MessageSendTest.find(main, ThreadBottomBarKt.class), "mBinding");
        AppStart.tap(((View) bar.getClass().getField("sendButton").get(bar)));
        AppStart.settle();
        AppStart.pickOption(main.getString(R.string.menu_open_dialer));
        AppStart.followStarted(trail);
        Activity dialer = trail.get(trail.size() - 1);
        assertEquals(DialerActivityKt.class, dialer.getClass());

        AppStart.type(dialer, R.id.numberField, "+33612345678");
        AppStart.click(dialer, R.id.callButton);
        assertTrue(AppStart.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        AppStart.followStarted(trail);
        Activity call = trail.get(trail.size() - 1);
        assertEquals(LiveCallOutActivity.class, call.getClass());
        CallSteps.idle(2);
        assertTrue(HostVoip.LOG.toString(), HostVoip.LOG.toString().matches(".*start \\d+ \\[33612345678\\].*"));
        assertTrue(AppStart.visibleTexts(call).toString(), AppStart.visibleTexts(call).contains("33612345678")
                && AppStart.visibleTexts(call).stream().anyMatch(t -> t.matches("00:0\\d")));

        AppStart.click(call, R.id.more_button);
        CallSteps.idle(5);
        assertTrue(HostVoip.LOG.toString(), HostVoip.LOG.toString().matches(".*stop \\d+.*"));
        assertTrue(call.isFinishing());
    }
}
