package com.dormeren.smartms.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.dormeren.smartms.R;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.Scheduling;
import standin.StandInServer;

/**
 * Scheduling: the organization's tools packages (MyRulesPackageList, sent after sign-in) hold the scheduling client;
 * added as a tab in Customize app, it lists the service orders the stand-in keeps for alice today.
 */
public class SchedulingTest extends OnSignInScreen {

    @Test
    public void theSchedulingTabListsTodaysServiceOrders() throws Exception {
        long noon = LocalDate.now().atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        Scheduling.assign(server, "acmecorp", "alice", "Boiler repair", "Claire", "Dupont", noon, 60);
        Activity main = schedulingTab(server, login);
        assertTrue(AppStart.visibleTexts(main).toString(), AppStart.settleUntil(() -> AppStart.visibleTexts(main).toString().contains("Boiler repair")));
        assertTrue(server.httpSide().received().stream().anyMatch(l -> l.startsWith("GET /api/service_orders?") && l.contains("-> 200 [{")));
    }

    /** Signs alice in, ticks the "Scheduling" tools package in Settings, Customize app, navigation bar tabs, opens that tab; answers MainActivity. */
    static Activity schedulingTab(StandInServer server, Activity login) throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        assertTrue(AppStart.settleUntil(() -> server.sipSide().received().stream().anyMatch(l -> l.startsWith("sent MESSAGE MyRulesPackageList"))));
        AppStart.settle();
        AppStart.openTab(main, 1);
        SettingsCustomizeAppTest.tapSetting(main, R.id.setting_list_customize_app);
        AppStart.followStarted(trail);
        AppStart.click(trail.get(trail.size() - 1), R.id.nav_bar_tabs_button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView options = dialog.findViewById(R.id.view_nav_bar_options_list);
        boolean ticked = false;
        for (int i = 0; i < options.getAdapter().getItemCount() && !ticked; i++) {
            options.scrollToPosition(i);
            AppStart.settle();
            RecyclerView.ViewHolder row = options.findViewHolderForAdapterPosition(i);
            if ("Scheduling".contentEquals(((TextView) row.itemView.findViewById(R.id.view_item_nav_bar_option_title)).getText())) {
                AppStart.tap(row.itemView);
                ticked = true;
            }
        }
        assertTrue("no Scheduling option", ticked);
        AppStart.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        AppStart.settle();
        trail.remove(trail.size() - 1).finish();
        AppStart.settle();
        List<String> tabs = AppStart.tabs(main);
        int tab = tabs.indexOf(tabs.stream().filter(t -> t.contains("SchedulingFragment")).findFirst().orElse(null));
        assertTrue(tabs.toString(), tab >= 0);
        AppStart.openTab(main, tab);
        return main;
    }
}
