package com.dormeren.smartms.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dormeren.smartms.R;
import com.dormeren.smartms.scheduling.ui.activity.SearchActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

import standin.Scheduling;

/**
 * Scheduling search: the scheduling tab's search button opens the search screen; a customer's name typed there
 * lists that customer's service orders (kept from what the stand-in sent), and only those.
 */
public class SchedulingSearchTest extends OnSignInScreen {

    @Test
    public void searchingACustomerListsOnlyHerOrders() throws Exception {
        Calendar day = Calendar.getInstance();
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 10, 0, 0);
        Scheduling.assign(server, "acmecorp", "alice", "Boiler repair", "Claire", "Dupont", day.getTimeInMillis(), 60);
        Scheduling.assign(server, "acmecorp", "alice", "Roof leak", "Marc", "Martin", day.getTimeInMillis() + 3_600_000L, 60);
        Activity main = SchedulingTest.schedulingTab(server, login);
        assertTrue(AppStart.settleUntil(() -> AppStart.visibleTexts(main).toString().contains("Boiler repair")));
        assertTrue(server.httpSide().received().stream().anyMatch(l -> l.startsWith("GET /api/service_orders?") && l.contains("Roof leak")));
        AppStart.click(main, R.id.search_daily);
        List<Activity> trail = new ArrayList<>();
        trail.add(main);
        AppStart.followStarted(trail);
        Activity search = trail.get(trail.size() - 1);
        assertTrue(search.toString(), search instanceof SearchActivity);
        AppStart.type(search, android.R.id.content, "Dupont");
        assertTrue(AppStart.visibleTexts(search).toString(), AppStart.settleUntil(() -> AppStart.visibleTexts(search).toString().contains("Boiler repair")));
        assertFalse(AppStart.visibleTexts(search).toString(), AppStart.visibleTexts(search).toString().contains("Roof leak"));
        AppStart.type(search, android.R.id.content, "Marc Martin");
        assertTrue(AppStart.visibleTexts(search).toString(), AppStart.settleUntil(() -> AppStart.visibleTexts(search).toString().contains("Roof leak")));
        assertFalse(AppStart.visibleTexts(search).toString(), AppStart.visibleTexts(search).toString().contains("Boiler repair"));
    }
}
