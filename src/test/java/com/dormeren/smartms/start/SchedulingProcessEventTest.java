package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.mybusiness.helper.MyBusinessFileStorage;

import com.dormeren.smartms.R;
import com.dormeren.smartms.scheduling.ui.activity.NotificationCenterActivity;
import com.dormeren.smartms.ui.view.MBFloatingMenu;
import com.github.clans.fab.FloatingActionButton;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.Processes;
import standin.Scheduling;

/**
 * Scheduling notification centre, a process event: a process of the organization's tagged template
 * ("Service visit"), sent by alice to Bob and linked at the server to a service order of hers, that Bob submits anew:
 * the app reads the order by the process (MyRulesManager, scheduling handleProcessUpdated), stores the event and
 * raises the service-order notification; the centre lists it. When Bob then completes it (scheduling
 * handleProcessCompleted), the app syncs the order from the server by the order's server id.
 */
public class SchedulingProcessEventTest extends OnSignInScreen {

    static final String SERVICE_VISIT = "8a4e6c2b-1d3f-4b5a-9c7e-2f4a6b8c0d1e";

    @Test
    public void aServiceOrdersProcessSubmittedByAnotherUserIsListedInTheCentre() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        File form = new File(MyBusinessFileStorage.getTemplatesFolderPath(SERVICE_VISIT), "template/template.json");
        assertTrue(server.httpSide().received().toString(), AppStart.settleUntil(form::exists));
        assertTrue(AppStart.settleUntil(() -> server.sipSide().received().stream().anyMatch(l -> l.startsWith("sent MESSAGE MyRulesPackageList"))));
        AppStart.settle();
        // Settings, Customize app, navigation bar tabs: MyBusiness (the second option) and Scheduling ticked.
        AppStart.openTab(main, 1);
        SettingsCustomizeAppTest.tapSetting(main, R.id.setting_list_customize_app);
        AppStart.followStarted(trail);
        AppStart.click(trail.get(trail.size() - 1), R.id.nav_bar_tabs_button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView options = dialog.findViewById(R.id.view_nav_bar_options_list);
        for (int i = 0; i < options.getAdapter().getItemCount(); i++) {
            options.scrollToPosition(i);
            AppStart.settle();
            RecyclerView.ViewHolder row = options.findViewHolderForAdapterPosition(i);
            if (i == 1 || "Scheduling".contentEquals(((TextView) row.itemView.findViewById(R.id.view_item_nav_bar_option_title)).getText())) {
                AppStart.tap(row.itemView);
            }
        }
        AppStart.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        AppStart.settle();
        trail.remove(trail.size() - 1).finish();
        AppStart.settle();
        List<String> tabs = AppStart.tabs(main);
        // The MyBusiness tab's "+", the "Service visit" template: its form, sent to Bob as MyBusinessSubmitTest does.
        AppStart.openTab(main, tabs.indexOf(tabs.stream().filter(t -> t.contains("MyBusinessFragment")).findFirst().orElse(null)));
        AppStart.click(main, R.id.add_button);
        AppStart.settle();
        ListView templates = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < templates.getCount(); i++) {
            if ("Service visit".equals(String.valueOf(templates.getItemAtPosition(i)))) {
                AppStart.tapRow(templates, i);
            }
        }
        AppStart.settle();
        AppStart.followStarted(trail);
        Activity process = trail.get(trail.size() - 1);
        AppStart.type(process, android.R.id.content, "Boiler fixed");
        MyBusinessTest.takeTheLead(process);
        AppStart.followStarted(trail);
        Activity chooser = trail.get(trail.size() - 1);
        AppStart.tap(MyBusinessSubmitTest.clickable(MyBusinessSubmitTest.withText(chooser.getWindow().getDecorView(), "Bob Durand")));
        AppStart.settle();
        AppStart.tap(AppStart.shown(AppStart.shown(chooser.getWindow().getDecorView(), MBFloatingMenu.class), FloatingActionButton.class));
        AppStart.settle();
        shadowOf(process).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        String sql = "SELECT current_version, tag FROM process";
        assertTrue(MessageSendTest.rows(sql), AppStart.settleUntil(() -> MessageSendTest.rows(sql).contains("1|scheduling")));
        // The back office links a service order of alice's to the process; Bob submits a new version of it.
        String processId = Processes.kept(server).keySet().iterator().next();
        long noon = LocalDate.now().atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // The server already holds an order of chloe's: alice's order is its second, though the app's first row.
        Scheduling.assign(server, "acmecorp", "chloe", "Gate check", "Paul", "Girard", noon, 30);
        Scheduling.assign(server, "acmecorp", "alice", "Boiler repair", "Claire", "Dupont", "", "", "", noon, 60, processId);
        assertEquals(2, Processes.submitAs(server, "bob", processId));
        assertTrue(MessageSendTest.rows(sql), AppStart.settleUntil(() -> MessageSendTest.rows(sql).contains("2|scheduling")));
        assertTrue(server.httpSide().received().toString(), AppStart.settleUntil(() -> server.httpSide().received().stream()
                .anyMatch(l -> l.startsWith("GET /api/service_orders?") && l.contains(processId) && l.contains("-> 200 [{"))));
        // The service-order notification is raised, about the order.
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppStart.settleUntil(() -> shadowOf(manager).getAllNotifications().stream()
                .anyMatch(n -> String.valueOf(n.extras.get(Notification.EXTRA_TEXT)).contains("Boiler repair"))));
        // The scheduling tab's bell: the centre lists the event, its header shown.
        tabs = AppStart.tabs(main);
        AppStart.openTab(main, tabs.indexOf(tabs.stream().filter(t -> t.contains("SchedulingFragment")).findFirst().orElse(null)));
        AppStart.click(main, R.id.notifications_daily);
        AppStart.followStarted(trail);
        Activity centre = trail.get(trail.size() - 1);
        assertTrue(centre.toString(), centre instanceof NotificationCenterActivity);
        assertTrue(AppStart.visibleTexts(centre).toString(), AppStart.settleUntil(() -> centre.findViewById(R.id.id_d8).getVisibility() == View.VISIBLE
                && AppStart.visibleTexts(centre).contains(centre.getString(R.string.today))));
        assertEquals(View.GONE, centre.findViewById(R.id.id_d6).getVisibility());
        // Bob completes the process: the app syncs the linked order by its server id (2), not by its row id (1).
        assertEquals(3, Processes.sendAs(server, "bob", processId, "complete"));
        assertTrue(AppStart.settleUntil(() -> server.httpSide().received().stream().anyMatch(l -> l.startsWith("GET /api/service_orders/"))));
        List<String> synced = server.httpSide().received().stream().filter(l -> l.startsWith("GET /api/service_orders/")).collect(Collectors.toList());
        assertTrue(synced.toString(), synced.stream().anyMatch(l -> l.startsWith("GET /api/service_orders/2 ") && l.contains("-> 200 {") && l.contains("\"Completed\"")));
    }
}
