package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.mybusiness.helper.MyBusinessFileStorage;

import com.dormeren.smartms.ui.view.MBFloatingMenu;
import com.dormeren.smartms.ui.view.contact.SwitchView;
import com.github.clans.fab.FloatingActionButton;

import java.io.File;
import java.util.List;

import org.junit.Test;
import standin.Processes;

/**
 * MyBusiness, submit: the user fills a new process, takes the lead and picks Bob. The app zips the
 * version, uploads it over HTTP (/process_upload), sends ProcessUpdate; the server keeps the process, answers
 * ProcessUpdateSuccess and relays it to Bob; the process is listed on the MyBusiness tab.
 */
public class MyBusinessSubmitTest extends OnSignInScreen {

    @Test
    public void aSubmittedProcessIsUploadedKeptByTheServerRelayedAndListed() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        File form = new File(MyBusinessFileStorage.getTemplatesFolderPath(MyBusinessTest.TEMPLATE), "template/template.json");
        assertTrue(server.httpSide().received().toString(), AppStart.settleUntil(form::exists));
        submitToBob(trail);
        assertTrue(AppStart.settleUntil(() -> server.sipSide().received().toString().contains("ProcessUpdateSuccess")));
        assertTrue(server.httpSide().received().toString(), server.httpSide().received().toString().contains("PUT /process_upload/"));
        Processes.Kept kept = Processes.kept(server).values().iterator().next();
        assertEquals("alice", kept.owner.login);
        assertEquals("submit", kept.action);
        assertEquals(1, Processes.relayedTo(server, "bob").size());
        // The MyBusiness tab counts it in its section (on the processes' page); a tap on the section shows its row.
        showProcesses(main);
        String section = AppStart.visibleTexts(main).stream().filter(text -> text.endsWith(" (1)")).findFirst().orElse(null);
        assertTrue(AppStart.visibleTexts(main).toString(), section != null);
        AppStart.tap(clickable(withText(main.getWindow().getDecorView(), section)));
        AppStart.settle();
        List<String> listed = AppStart.visibleTexts(main);
        assertTrue(listed.toString(), listed.indexOf("Incident report") > listed.indexOf(section));
    }

    /** From the signed-in main screen: a new process "Broken door", "Take the lead", Bob picked in the chooser, sent. */
    static void submitToBob(List<Activity> trail) throws Exception {
        Activity process = MyBusinessTest.newProcessForm(trail);
        AppStart.type(process, android.R.id.content, "Broken door");
        sendToBob(trail, process);
    }

    /** From a filled process form (last of the trail): take the lead, pick Bob Durand in the chooser, send. */
    static void sendToBob(List<Activity> trail, Activity process) throws Exception {
        MyBusinessTest.takeTheLead(process);
        AppStart.followStarted(trail);
        Activity chooser = trail.get(trail.size() - 1);
        AppStart.tap(clickable(withText(chooser.getWindow().getDecorView(), "Bob Durand")));
        AppStart.settle();
        MBFloatingMenu send = AppStart.shown(chooser.getWindow().getDecorView(), MBFloatingMenu.class);
        AppStart.tap(AppStart.shown(send, FloatingActionButton.class));
        AppStart.settle();
        // Robolectric hands no result back by itself: the form gets the chooser's, as Android would.
        shadowOf(process).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /**
     * The MyBusiness tab's switch: its right tab, then its left tab, which shows the processes' page (where the
     * sections are). The left tab alone does nothing while the switch holds it selected, which it does when the tab
     * opened on the templates' page (the saved default page, set without the switch).
     */
    static void showProcesses(Activity main) throws InterruptedException {
        SwitchView pages = AppStart.shown(main.getWindow().getDecorView(), SwitchView.class);
        AppStart.tap(pages.rightTabLayout);
        AppStart.settle();
        AppStart.tap(pages.leftTabLayout);
        AppStart.settle();
    }

    /** The shown text view of this text in the tree, or null. */
    static View withText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        View found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = withText(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** The view itself or its nearest ancestor that takes taps. */
    static View clickable(View view) {
        return view == null || view.hasOnClickListeners() ? view : clickable((View) view.getParent());
    }
}
