package com.dormeren.smartms.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

/** Steps the device tests share: the settings list of the main screen, a finger's tap. */
final class DeviceSteps {

    private DeviceSteps() {
    }

    /** Signs in, opens the main screen's settings tab and taps the row the id names; returns the trail, the screen it opened last. */
    static List<Activity> openSetting(Activity login, int row) throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        List<String> tabs = AppStart.tabs(main);
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).endsWith("SettingListFragment")) {
                tabBar(main.getWindow().getDecorView()).getTabAt(i).select();
            }
        }
        AppStart.settle();
        AppStart.click(main, row);
        AppStart.followStarted(trail);
        return trail;
    }

    /** A finger's tap on the view (a press and a release on it), for views that take touches only. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TabLayout tabBar(View view) {
        if (view instanceof TabLayout && view.isShown()) {
            return (TabLayout) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TabLayout bar = tabBar(((ViewGroup) view).getChildAt(i));
            if (bar != null) {
                return bar;
            }
        }
        return null;
    }
}
