package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dormeren.smartms.R;
import com.dormeren.smartms.scheduling.ui.activity.NotificationCenterActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Scheduling notification centre: the scheduling tab's bell opens it; with no process event stored it shows its
 * empty text alone, its title header (HeaderVisibilityHelper) hidden.
 */
public class SchedulingNotificationCenterTest extends OnSignInScreen {

    @Test
    public void theBellOpensTheCentreWhichHidesItsHeaderWhileEmpty() throws Exception {
        Activity main = SchedulingTest.schedulingTab(server, login);
        AppStart.click(main, R.id.notifications_daily);
        List<Activity> trail = new ArrayList<>();
        trail.add(main);
        AppStart.followStarted(trail);
        Activity centre = trail.get(trail.size() - 1);
        assertTrue(centre.toString(), centre instanceof NotificationCenterActivity);
        View header = centre.findViewById(R.id.id_d8);
        assertTrue(AppStart.settleUntil(() -> header.getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.id_d6).getVisibility());
        assertFalse(AppStart.visibleTexts(centre).toString(), AppStart.visibleTexts(centre).toString().contains("STR HOME"));
    }
}
