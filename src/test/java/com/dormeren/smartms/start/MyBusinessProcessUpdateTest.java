package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.view.MenuItem;

import app.mybusiness.helper.MyBusinessFileStorage;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.service.receiver.TimeChangeReceiver;
import com.dormeren.smartms.mybusiness.activity.ProcessHistoryActivity;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessProcessItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.widget.Toolbar;
import org.junit.Test;
import standin.Processes;

/**
 * MyBusiness, a process's version: after the submit the server sends ProcessUpdated back to the sender;
 * the app raises the process's current version (status "updated"), so its form, opened from the process row, offers
 * History, which lists the version the server kept, and Duplicate, which makes a new draft of it. The copy, sent too,
 * keeps the template's due date: reading the first process's due-date notice leaves on the receiver that sets the
 * copy's alarm again after a restart.
 */
public class MyBusinessProcessUpdateTest extends OnSignInScreen {

    @Test
    public void theVersionTheServerKeptBecomesCurrentSoHistoryAndDuplicateWork() throws Exception {
        // Set here, not in accounts.json: the template's processes get a due date.
        MyBusinessTest.served(server).put("MandatoryDueDate", true);
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        File form = new File(MyBusinessFileStorage.getTemplatesFolderPath(MyBusinessTest.TEMPLATE), "template/template.json");
        assertTrue(server.httpSide().received().toString(), AppStart.settleUntil(form::exists));
        MyBusinessSubmitTest.submitToBob(trail);
        String sql = "SELECT label, current_version, downloaded_version, status FROM process";
        assertTrue(MessageSendTest.rows(sql), AppStart.settleUntil(() -> MessageSendTest.rows(sql).contains("|1|1|updated")));
        // The row, on the MyBusiness tab, opens the process's form; its toolbar offers History.
        MyBusinessSubmitTest.showProcesses(main);
        String section = AppStart.visibleTexts(main).stream().filter(text -> text.endsWith(" (1)")).findFirst().orElse(null);
        AppStart.tap(MyBusinessSubmitTest.clickable(MyBusinessSubmitTest.withText(main.getWindow().getDecorView(), section)));
        AppStart.settle();
        AppStart.tap(AppStart.shown(main.getWindow().getDecorView(), MyBusinessProcessItemView.class)
                .findViewById(R.id.my_business_view_process_item_container));
        AppStart.settle();
        AppStart.followStarted(trail);
        Activity process = trail.get(trail.size() - 1);
        AppStart.settle();
        // The submitting form, still open, reloaded its process on ProcessUpdated: that made no second process.
        assertEquals("[Incident report|1|1|updated]", MessageSendTest.rows(sql));
        MenuItem history = AppStart.shown(process.getWindow().getDecorView(), Toolbar.class).getMenu().findItem(R.id.history);
        assertTrue(history.isVisible());
        AppStart.tapMenuItem(process, R.id.history);
        AppStart.settle();
        AppStart.followStarted(trail);
        Activity shown = trail.get(trail.size() - 1);
        assertEquals(ProcessHistoryActivity.class, shown.getClass());
        assertTrue(AppStart.visibleTexts(shown).toString(), AppStart.visibleTexts(shown).stream().anyMatch(text -> text.startsWith("1. ")));
        // Back from the history to the form, whose Duplicate (offered on the read-only form) makes a new draft of the
        // same template, version 0, opened in the form.
        shown.onBackPressed();
        AppStart.settle();
        AppStart.tapMenuItem(process, R.id.duplicate_process);
        String copy = "SELECT label, current_version FROM process WHERE label = 'Incident report (1)'";
        assertTrue(MessageSendTest.rows(copy), AppStart.settleUntil(() -> MessageSendTest.rows(copy).contains("|0")));
        // The copy, in the same form, keeps the template's due date; sent to Bob too, both processes have one. The user
        // reads the copy's "due soon" notice on another device: the copy's alarm is set, and with it the receiver that
        // sets the alarms again after a restart. He then reads the first process's "due" notice there: its alarm is
        // cancelled, and the receiver stays on, as the copy's alarm still needs it.
        MyBusinessSubmitTest.sendToBob(trail, process);
        String due = "SELECT label, due, status FROM process ORDER BY label";
        assertTrue(MessageSendTest.rows(due), AppStart.settleUntil(() -> MessageSendTest.rows(due)
                .equals("[Incident report|1|updated, Incident report (1)|1|updated]")));
        List<String> ids = new ArrayList<>(Processes.kept(server).keySet());
        PackageManager pm = process.getPackageManager();
        ComponentName boot = new ComponentName(process, TimeChangeReceiver.class);
        Processes.dueDateReadAs(server, "alice", ids.get(1), true, false);
        assertTrue(AppStart.settleUntil(() -> pm.getComponentEnabledSetting(boot) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED));
        Processes.dueDateReadAs(server, "alice", ids.get(0), false, true);
        String read = "SELECT due_date_notified FROM process WHERE label = 'Incident report'";
        assertTrue(MessageSendTest.rows(read), AppStart.settleUntil(() -> MessageSendTest.rows(read).equals("[1]")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(boot));
    }
}
