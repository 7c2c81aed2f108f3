package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import com.dormeren.smartms.R;

import java.time.LocalDate;
import java.time.ZoneId;

import org.json.JSONObject;
import org.junit.Test;

import standin.Processes;
import standin.Scheduling;
import standin.StandInServer;

/**
 * Scheduling: a service order the back office assigns with its process (sent to the device) is worked
 * from its row on the Scheduling tab: accepted (the process's lead taken), started and finished (its start/stop field
 * saved), completed (the process completed). Each step reaches the stand-in, which moves the order on; the row then
 * shows the next status and action.
 */
public class ServiceOrderStepsTest extends OnSignInScreen {

    @Test
    public void anOrderIsAcceptedStartedFinishedAndCompletedFromItsRow() throws Exception {
        Activity main = orderRow(server, login, "Remplacement compteur");
        String processId = order(server, "Remplacement compteur").optString("externalProcessUuid");
        step(main, R.string.label_accept, "Confirmed", R.string.label_confirmed, R.string.label_start);
        step(main, R.string.label_start, "In progress", R.string.label_in_progress, R.string.label_finish);
        step(main, R.string.label_finish, "Done", R.string.label_done, R.string.label_complete);
        step(main, R.string.label_complete, "Completed", R.string.label_completed, 0);
        assertEquals("complete", Processes.kept(server).get(processId).action);
    }

    /** Taps the row's action; the stand-in's order takes the status, the row shows its word and the next action. */
    private void step(Activity main, int action, String status, int word, int next) throws Exception {
        CallSteps.tapSetting(action(main, main.getString(action)));
        AppStart.settle();
        assertTrue(AppStart.settleUntil(() -> status.equals(order(server, "Remplacement compteur").optString("status"))));
        assertTrue(AppStart.visibleTexts(main).toString(), AppStart.settleUntil(() -> AppStart.visibleTexts(main).contains(main.getString(word))
                && (next == 0 || action(main, main.getString(next)) != null)));
    }

    /**
     * Signs alice in and opens her Scheduling tab, where an order the back office then assigns her for today at noon
     * (for Jean Moreau, 3 rue des Lilas, Lyon) is listed once its process reached her device; answers MainActivity.
     */
    static Activity orderRow(StandInServer server, Activity login, String title) throws Exception {
        Activity main = SchedulingTest.schedulingTab(server, login);
        long noon = LocalDate.now().atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        Scheduling.assign(server, "acmecorp", "alice", title, "Jean", "Moreau", "+33612345678", "3 rue des Lilas", "Lyon", noon, 60, null);
        String sql = "SELECT label, downloaded_version, tag FROM process";
        assertTrue(MessageSendTest.rows(sql), AppStart.settleUntil(() -> MessageSendTest.rows(sql).contains(title + "|1|scheduling")));
        assertTrue(AppStart.visibleTexts(main).toString(), AppStart.settleUntil(() -> AppStart.visibleTexts(main).contains(title)));
        return main;
    }

    /** The order of this title as the stand-in keeps it for alice. */
    static JSONObject order(StandInServer server, String title) {
        return Scheduling.orders(server, server.directory().organization("acmecorp").user("alice")).stream()
                .filter(order -> title.equals(order.optString("title"))).findFirst().orElse(null);
    }

    /** The shown action of a row whose word (after its icon's spaces) is this one, or null. */
    static View action(Activity main, String word) {
        return MyBusinessSubmitTest.withText(main.getWindow().getDecorView(), "   " + word);
    }
}
