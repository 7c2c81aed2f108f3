package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import app.mybusiness.helper.MyBusinessFileStorage;
import com.dormeren.smartms.R;
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessProcessItemView;
import java.util.List;
import androidx.appcompat.widget.Toolbar;
import org.junit.Test;
import standin.Processes;

/**
 * MyBusiness, cancel: a process submitted to Bob, opened again from its row, "Take the lead", then opened
 * anew (editable, owned). A name saved there is put back when the lead is given back; the lead taken again, "Cancel
 * process" uploads version 2 with action cancel, kept by the server; the row is canceled.
 */
public class MyBusinessCancelTest extends OnSignInScreen {

    @Test
    public void aTakenProcessIsCanceled() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        java.io.File form = new java.io.File(MyBusinessFileStorage.getTemplatesFolderPath(MyBusinessTest.TEMPLATE), "template/template.json");
        assertTrue(server.httpSide().received().toString(), AppStart.settleUntil(form::exists));
        MyBusinessSubmitTest.submitToBob(trail);
        String sql = "SELECT current_version, status, i_own, owned, sync_in_progress FROM process";
        assertTrue(MessageSendTest.rows(sql), AppStart.settleUntil(() -> MessageSendTest.rows(sql).contains("1|updated|0|0|0")));
        ProcessFormActivity taken = takeTheLead(trail, sql, "1|updated|1|1|0");
        assertEquals(1, taken.getViewModel().getEditMode());
        // A name saved while holding the lead goes back to the kept version's name once the lead is given back.
        AppStart.type(taken, taken.mBinding.activityProcessFormProcessNameEdit.getId(), "Broken window");
        AppStart.tapMenuItem(taken, R.id.save_process);
        String named = "SELECT label, has_local_changes, i_own FROM process";
        assertTrue(MessageSendTest.rows(named), AppStart.settleUntil(() -> MessageSendTest.rows(named).contains("Broken window|1|1")));
        android.view.Menu menu = AppStart.shown(taken.getWindow().getDecorView(), Toolbar.class).getMenu();
        assertTrue(AppStart.settleUntil(() -> "draft".equals(Processes.kept(server).values().iterator().next().action) && menu.findItem(R.id.untake_lead).isVisible()));
        AppStart.tapMenuItem(taken, R.id.untake_lead);
        assertTrue(MessageSendTest.rows(named), AppStart.settleUntil(() -> MessageSendTest.rows(named).contains("Incident report|0|0")));
        taken = takeTheLead(trail, named, "Incident report|0|1");
        android.view.MenuItem cancel = AppStart.shown(taken.getWindow().getDecorView(), Toolbar.class).getMenu().findItem(R.id.cancel_process);
        assertTrue(cancel.isVisible());
        AppStart.tapMenuItem(taken, R.id.cancel_process);
        assertTrue(MessageSendTest.rows(sql), AppStart.settleUntil(() -> MessageSendTest.rows(sql).contains("2|canceled|1|1|0")));
        Processes.Kept kept = Processes.kept(server).values().iterator().next();
        assertEquals("cancel 2", kept.action + " " + kept.version);
    }

    /** The process's row opened, "Take the lead", the form closed: its row opened anew (the form, on top). */
    static ProcessFormActivity takeTheLead(List<Activity> trail, String sql, String owned) throws Exception {
        ProcessFormActivity sent = openRow(trail);
        AppStart.tap(sent.mBinding.activityProcessFormTakeLead);
        assertTrue(MessageSendTest.rows(sql), AppStart.settleUntil(() -> MessageSendTest.rows(sql).contains(owned)));
        sent.onBackPressed();
        // The form closes once it has checked for changes (it may still be reloading on the lead's success).
        assertTrue(AppStart.settleUntil(sent::isFinishing));
        // Android destroys a finished screen and clears its view models (which release the process stack); Robolectric does not.
        for (Activity screen : trail) if (screen instanceof ProcessFormActivity && screen.isFinishing()) ((ProcessFormActivity) screen).getViewModelStore().clear();
        return openRow(trail);
    }

    /** The MyBusiness tab's only process: its section opened, its row tapped: the form, on top. */
    static ProcessFormActivity openRow(List<Activity> trail) throws Exception {
        Activity main = trail.get(2);
        MyBusinessSubmitTest.showProcesses(main);
        String section = AppStart.visibleTexts(main).stream().filter(text -> text.endsWith(" (1)")).findFirst().orElse(null);
        // A section left open (its row back in it) is not tapped again, which would close it.
        if (AppStart.shown(main.getWindow().getDecorView(), MyBusinessProcessItemView.class) == null) {
            AppStart.tap(MyBusinessSubmitTest.clickable(MyBusinessSubmitTest.withText(main.getWindow().getDecorView(), section)));
            AppStart.settle();
        }
        AppStart.tap(AppStart.shown(main.getWindow().getDecorView(), MyBusinessProcessItemView.class)
                .findViewById(R.id.my_business_view_process_item_container));
        AppStart.settle();
        AppStart.followStarted(trail);
        AppStart.settle();
        return (ProcessFormActivity) trail.get(trail.size() - 1);
    }
}
