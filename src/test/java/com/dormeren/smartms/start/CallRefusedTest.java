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

import standin.Calls;

/**
 * A call the server refuses: alice dials the number of a user of another organization (globex's); the server refuses
 * the call outside her closed user group (CUG_DENIED), so the call-out screen never shows a running call and closes,
 * and the server keeps no session.
 */
public class CallRefusedTest extends OnSignInScreen {

    @Test
    public void aNumberOfAnotherOrganizationDialedIsRefused() throws Exception {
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

        AppStart.type(dialer, R.id.numberField, "+33600000003");
        AppStart.click(dialer, R.id.callButton);
        assertTrue(AppStart.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        AppStart.followStarted(trail);
        Activity call = trail.get(trail.size() - 1);
        assertEquals(LiveCallOutActivity.class, call.getClass());
        CallSteps.idle(5);

        assertTrue(HostVoip.LOG.toString(), HostVoip.LOG.toString().matches(".*refused \\d+ CUG_DENIED.*"));
        assertTrue(AppStart.visibleTexts(call).toString(), AppStart.visibleTexts(call).stream().noneMatch(t -> t.matches("00:\\d\\d")));
        assertTrue(HostVoip.LOG.toString(), call.isFinishing());
        assertTrue(Calls.of(server).sessions().toString(), Calls.of(server).sessions().isEmpty());
    }
}
