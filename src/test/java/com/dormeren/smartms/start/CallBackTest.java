package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.call.features.livecall.activity.LiveCallActivity;
import com.dormeren.smartms.messaging.view.ThreadItemViewKt;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Calls;

/**
 * A free call from the main screen: bob's call to alice is refused, which leaves their conversation in the list;
 * from its options alice calls bob back, bob answers (the VoIP stand-in), and she hangs up.
 */
public class CallBackTest extends OnSignInScreen {

    private static void waitFor(int seconds) throws InterruptedException {
        AppStart.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        AppStart.settle();
    }

    private static Activity followStarted(List<Activity> trail) throws Exception {
        assertTrue(AppStart.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        AppStart.followStarted(trail);
        return trail.get(trail.size() - 1);
    }

    private static ThreadItemViewKt firstThread(ViewGroup view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof ThreadItemViewKt) {
                return (ThreadItemViewKt) view.getChildAt(i);
            } else if (view.getChildAt(i) instanceof ViewGroup) {
                ThreadItemViewKt found = firstThread((ViewGroup) view.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aCallBackFromTheConversationConnectsAndEnds() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        // Granted as alice grants them in the system's dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO);
        Calls.of(server).invite("acmecorp", "bob", "alice", "FREECALL", "AUDIO");
        Activity incoming = followStarted(trail);
        AppStart.click(incoming, R.id.more_button);
        waitFor(5);
        assertTrue(incoming.isFinishing());
        // The refusal reached the server (VoipSessionInvitationRefused).
        assertEquals("REFUSED", Calls.of(server).sessions().get(0).state);

        // The conversation with bob: its options offer a free call.
        ThreadItemViewKt thread = firstThread((ViewGroup) main.getWindow().getDecorView());
        AppStart.longPress(thread);
        AppStart.settle();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int freeCall = -1;
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (String.valueOf(options.getAdapter().getItem(i)).equals(main.getString(R.string.menu_free_call))) {
                freeCall = i;
            }
        }
        AppStart.tapRow(options, freeCall);

        // The call screen: bob is called through the VoIP stack, answers, and the call runs.
        Activity call = followStarted(trail);
        assertEquals(LiveCallActivity.class, call.getClass());
        waitFor(2);
        assertTrue(HostVoip.LOG.toString(), HostVoip.LOG.toString().matches(".*start \\d+ \\[33600000002@[^]]*\\].*"));
        assertTrue(AppStart.visibleTexts(call).toString(), AppStart.visibleTexts(call).contains("Bob Durand"));
        assertTrue(AppStart.visibleTexts(call).toString(), AppStart.visibleTexts(call).stream().anyMatch(t -> t.matches("00:0\\d")));

        AppStart.click(call, R.id.more_button);
        waitFor(5);
        // Both calls were stopped: the refused one and the call back.
        assertEquals(HostVoip.LOG.toString(), 2, HostVoip.LOG.stream().filter(line -> line.startsWith("stop ")).count());
        assertTrue(call.isFinishing());
    }
}
