package com.dormeren.smartms.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dormeren.smartms.messaging.view.ThreadItemViewKt;
import com.dormeren.smartms.ui.activity.MainActivity;

import java.time.Duration;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Messaging;
import standin.StandInServer;

/** Steps the call tests share: alice signed in with bob's conversation in her list, its call options, time passing. */
final class CallSteps {

    private CallSteps() {
    }

    /** Signs alice in, grants what she grants in the system's dialogs, and waits for bob's message's conversation. */
    static List<Activity> withBob(Activity login, StandInServer server) throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // She allowed the app to draw over others (the video call's camera preview) when it first asked.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        Messaging.sendAs(server, "acmecorp", "bob", "alice", "Call me");
        assertTrue(AppStart.settleUntil(() -> find(main.getWindow().getDecorView(), ThreadItemViewKt.class) != null));
        return trail;
    }

    static View find(View view, Class<?> kind) {
        if (kind.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), kind);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Long-presses the first conversation of the main screen, picks the named option, and follows the screen it starts. */
    static Activity option(List<Activity> trail, int option) throws Exception {
        Activity main = trail.stream().filter(a -> a instanceof MainActivity).findFirst().get();
        AppStart.longPress(find(main.getWindow().getDecorView(), ThreadItemViewKt.class));
        AppStart.settle();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (String.valueOf(options.getAdapter().getItem(i)).equals(main.getString(option))) {
                // A long list of options shows its last rows once scrolled, as a finger scrolls it.
                options.setSelection(i);
                AppStart.settle();
                AppStart.tapRow(options, i);
            }
        }
        assertTrue(AppStart.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        AppStart.followStarted(trail);
        idle(2);
        return trail.get(trail.size() - 1);
    }

    /** Lets [seconds] pass on the main looper (the VoIP stand-in's delayed events), with the app's work around. */
    static void idle(int seconds) throws InterruptedException {
        AppStart.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        AppStart.settle();
    }

    /** Scrolls the picker's list to the row showing [name], ticks it and presses the picker's check button. */
    static void pick(Activity picker, String... names) throws Exception {
        androidx.recyclerview.widget.RecyclerView list = AppStart.shown(picker.getWindow().getDecorView(), androidx.recyclerview.widget.RecyclerView.class);
        for (String name : names) {
            View row = null;
            for (int i = 0; row == null && i < 8; i++) {
                list.scrollToPosition(i % list.getAdapter().getItemCount());
                CallSteps.idle(1);
                row = withText(picker.getWindow().getDecorView(), name);
                while (row != null && !row.isClickable()) row = (View) row.getParent();
            }
            AppStart.tap(row);
            AppStart.settle();
        }
        AppStart.tap(((app.databinding.ContactBottomBarBinding) MessageSendTest.field(MessageSendTest.find(picker, com.dormeren.smartms.contact.view.ContactBottomBarKt.class), "mBinding"))
                .checkContactButton);
        CallSteps.idle(2);
    }

    /** The view showing [text] (names are shown with a no-break space). */
    static View withText(View view, String text) {
        if (view instanceof android.widget.TextView && String.valueOf(((android.widget.TextView) view).getText()).replace('\u00a0', ' ').trim().equals(text)) return view;
        View found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) found = withText(((ViewGroup) view).getChildAt(i), text);
        return found;
    }

    /** Scrolls the settings list to the row [id] as a finger scrolls it, then taps the row. */
    static void tapSetting(Activity main, int id) throws Exception {
        tapSetting(main.findViewById(id));
    }

    /** Scrolls the row's scroll container or list, as a finger does, until the row is in its middle, then taps the row. */
    static void tapSetting(View row) throws Exception {
        int top = 0;
        for (View child = row; child.getParent() instanceof View; child = (View) child.getParent()) {
            top += child.getTop();
            View parent = (View) child.getParent();
            if (parent instanceof android.widget.ScrollView || parent instanceof androidx.core.widget.NestedScrollView) {
                parent.scrollTo(0, top + row.getHeight() / 2 - parent.getHeight() / 2);
                break;
            }
            if (parent instanceof androidx.recyclerview.widget.RecyclerView) {
                parent.scrollBy(0, top + row.getHeight() / 2 - parent.getHeight() / 2);
                break;
            }
            top -= parent.getScrollY();
        }
        AppStart.settle();
        AppStart.tap(row);
    }
}
