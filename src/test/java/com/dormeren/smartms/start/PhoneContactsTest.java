package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.dormeren.smartms.R;
import com.dormeren.smartms.call.features.livecall.activity.LiveCallActivity;
import com.dormeren.smartms.simplifiedTelephony.ui.activity.DefaultCallingActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone-contacts page of the calling screen (DefaultCallingActivity's second tab, app.contacts7.CallManager) lists
 * the company's contacts; a tap on bob calls him.
 */
public class PhoneContactsTest extends OnSignInScreen {

    @Test
    public void aContactTappedIsCalled() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO);
        // Started as its launcher alias starts it (see CallHistoryTest).
        AppStart.follow(new Intent(Intent.ACTION_MAIN).setComponent(
                new ComponentName(RuntimeEnvironment.getApplication(), DefaultCallingActivity.class)), trail);
        Activity calling = trail.get(trail.size() - 1);
        AppStart.openTab(calling, 1);
        CallSteps.idle(2);
        assertTrue(AppStart.visibleTexts(calling).toString(),
                AppStart.settleUntil(() -> CallSteps.withText(calling.getWindow().getDecorView(), "Bob Durand") != null));

        View row = CallSteps.withText(calling.getWindow().getDecorView(), "Bob Durand");
        while (!row.isClickable()) row = (View) row.getParent();
        AppStart.tap(row);
        assertTrue(AppStart.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        AppStart.followStarted(trail);
        Activity call = trail.get(trail.size() - 1);
        assertEquals(LiveCallActivity.class, call.getClass());
        CallSteps.idle(2);
        assertTrue(HostVoip.LOG.toString(), HostVoip.LOG.stream().anyMatch(l -> l.matches("start \\d+ \\[33600000002@.*")));
        assertTrue(AppStart.visibleTexts(call).toString(), AppStart.visibleTexts(call).contains("Bob Durand"));

        AppStart.click(call, R.id.more_button);
        CallSteps.idle(5);
        assertTrue(call.isFinishing());
    }
}
