package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import app.mybusiness.helper.MyBusinessFileStorage;

import com.dormeren.smartms.R;
import com.dormeren.smartms.contact.activity.MBContactSelectionActivity;
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity;
import com.dormeren.smartms.ui.view.MBFloatingMenu;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * MyBusiness: after the sign-in the server sends the organization's process templates (ProcessTemplates);
 * the app downloads each template's package over HTTP. The user adds the MyBusiness tab in Settings, Customize app,
 * taps its "+", picks the template, fills the form and takes the lead: the recipients chooser shows the org's users.
 */
public class MyBusinessTest extends OnSignInScreen {

    static final String TEMPLATE = "5f0c2a1e-7b3d-4c1a-9e22-1a2b3c4d5e6f";

    /** The stand-in's copy of this template, for a test to change before the sign-in sends it. */
    static JSONObject served(StandInServer server) throws JSONException {
        JSONArray templates = server.directory().organization("acmecorp").processTemplates;
        for (int i = 0; i < templates.length(); i++) {
            if (TEMPLATE.equals(templates.getJSONObject(i).getString("TemplateId"))) {
                return templates.getJSONObject(i);
            }
        }
        throw new IllegalStateException("no template " + TEMPLATE);
    }

    @Test
    public void aProcessFromTheOrganizationsTemplateReachesItsRecipients() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        File form = new File(MyBusinessFileStorage.getTemplatesFolderPath(TEMPLATE), "template/template.json");
        assertTrue(server.httpSide().received().toString(), AppStart.settleUntil(form::exists));

        Activity process = newProcessForm(trail);
        AppStart.type(process, android.R.id.content, "Broken door");
        takeTheLead(process);
        AppStart.followStarted(trail);
        Activity recipients = trail.get(trail.size() - 1);
        assertEquals(MBContactSelectionActivity.class, recipients.getClass());
        assertTrue(AppStart.visibleTexts(recipients).toString(), AppStart.visibleTexts(recipients).contains("Bob Durand"));
    }

    /** From the signed-in main screen (last of the trail): MyBusiness added as a tab in Customize app, its "+", the template: the form. */
    static Activity newProcessForm(List<Activity> trail) throws Exception {
        Activity main = trail.get(trail.size() - 1);
        SettingsCustomizeAppTest.addTab(trail, 1);
        assertTrue(AppStart.tabs(main).toString(), AppStart.tabs(main).get(1).contains("MyBusinessFragment"));

        AppStart.openTab(main, 1);
        AppStart.click(main, R.id.add_button);
        AppStart.settle();
        AppStart.tapRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 0);
        AppStart.settle();
        AppStart.followStarted(trail);
        Activity process = trail.get(trail.size() - 1);
        assertEquals(ProcessFormActivity.class, process.getClass());
        return process;
    }

    /** The form's floating menu opened by its button (the shown one; the options stay hidden till then), then its first option: "Take the lead" (the form is checked, then sent). */
    static void takeTheLead(Activity process) throws InterruptedException {
        MBFloatingMenu menu = ((ProcessFormActivity) process).mBinding.activityProcessFormFloatingMenu;
        AppStart.tap(AppStart.shown(menu, com.github.clans.fab.FloatingActionButton.class));
        AppStart.settle();
        AppStart.tap(menu.firstOptionButton);
        AppStart.settle();
    }
}
