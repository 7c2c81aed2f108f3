package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dormeren.smartms.R;
import com.dormeren.smartms.scheduling.ui.activity.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import preferences.PreferenceHelper;

/**
 * Scheduling settings: the scheduling tab's "more" menu offers Settings, which opens the scheduling settings screen;
 * its navigation app row, Google Maps until then, picks Waze: the choice is stored and shown.
 */
public class SchedulingSettingsTest extends OnSignInScreen {

    @Test
    public void theMoreMenuOpensSettingsWhereWazeIsPicked() throws Exception {
        Activity main = SchedulingTest.schedulingTab(server, login);
        AppStart.click(main, R.id.more_daily);
        pick(popupList(), main.getString(R.string.settings));
        List<Activity> trail = new ArrayList<>();
        trail.add(main);
        AppStart.followStarted(trail);
        Activity settings = trail.get(trail.size() - 1);
        assertTrue(settings.toString(), settings instanceof SettingsActivity);
        assertTrue(AppStart.visibleTexts(settings).contains(settings.getString(R.string.navigation_app_google_map)));
        AppStart.click(settings, R.id.navigation_app_text);
        pick(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), settings.getString(R.string.navigation_app_waze));
        assertEquals("WAZE", PreferenceHelper.getInstance(settings).getString("map_navigation_app", null));
        assertTrue(AppStart.visibleTexts(settings).toString(), AppStart.visibleTexts(settings).contains(settings.getString(R.string.navigation_app_waze)));
    }

    /** The list of the popup window shown last (a popup menu has a window of its own). */
    @SuppressWarnings("unchecked")
    static ListView popupList() throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(global);
        ListView list = AppStart.shown(roots.get(roots.size() - 1), ListView.class);
        assertNotNull(roots.toString(), list);
        return list;
    }

    /** Taps the row of the list that reads [label], as a user does. */
    static void pick(ListView list, String label) throws InterruptedException {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                AppStart.tapRow(list, i);
            }
        }
        AppStart.settle();
    }
}
