package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.simplifiedTelephony.history.ui.CallHistoryDetailsActivity;
import com.dormeren.smartms.simplifiedTelephony.ui.activity.DefaultCallingActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.Calls;
import ui.actions.ItemViewHolder;

/**
 * The call history (DefaultCallingActivity's page CallsHistoryFragment) lists a call that came in and was answered;
 * a tap on its row opens the call's details (CallHistoryDetailsActivity).
 */
public class CallHistoryTest extends OnSignInScreen {

    @Test
    public void anAnsweredCallIsListedAndItsDetailsOpen() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO);

        // bob calls alice; she answers, then hangs up (as in CallTest).
        Calls.of(server).invite("acmecorp", "bob", "alice", "FREECALL", "AUDIO");
        assertTrue(AppStart.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        AppStart.followStarted(trail);
        Activity call = trail.get(trail.size() - 1);
        AppStart.click(call, R.id.back_button);
        waitFor(2);
        AppStart.click(call, R.id.more_button);
        waitFor(5);

        // The calls history lists the call with bob's name. Its launcher icon (alias LauncherCallingActivity) is on
        // only where res bool simplified_telephony_enabled is true (false here), so it is started as that alias starts it.
        AppStart.follow(new Intent(Intent.ACTION_MAIN).setComponent(
                new ComponentName(RuntimeEnvironment.getApplication(), DefaultCallingActivity.class)), trail);
        Activity history = trail.get(trail.size() - 1);
        assertTrue(AppStart.settleUntil(() -> AppStart.visibleTexts(history).stream().anyMatch(t -> t.contains("Bob Durand"))));

        // A tap on the row opens its details.
        Fragment page = ((FragmentActivity) history).getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = AppStart.shown(page.requireView(), RecyclerView.class);
        AppStart.tap(((ItemViewHolder) list.findViewHolderForAdapterPosition(0)).getBinding().infoContainer);
        assertTrue(AppStart.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        AppStart.followStarted(trail);
        Activity details = trail.get(trail.size() - 1);
        assertEquals(CallHistoryDetailsActivity.class, details.getClass());
        assertTrue(AppStart.visibleTexts(details).toString(), AppStart.visibleTexts(details).contains("Bob Durand"));
    }

    private static void waitFor(int seconds) throws InterruptedException {
        AppStart.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        AppStart.settle();
    }
}
