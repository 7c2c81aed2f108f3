package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import app.databinding.MyBusinessBaseBinding;
import app.mybusiness.helper.MyBusinessFileStorage;

import com.dormeren.smartms.R;
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * MyBusiness, the form's checked mistake: a new process whose name, a required field, is left empty is
 * refused when the user takes the lead: the name's label turns to the warning colour and the name field takes the
 * focus; no recipients chooser opens and nothing reaches the server. Then the form's external lookup searches: the app
 * asks the server for a one-use token and the external system for the data; with no answer the search ends.
 */
public class MyBusinessFormCheckTest extends OnSignInScreen {

    @Test
    public void aProcessWithItsRequiredNameLeftEmptyIsRefused() throws Exception {
        // Set here, not in accounts.json: the template gets an external lookup, a search button over an external system.
        MyBusinessTest.served(server).getJSONArray("blocks").getJSONObject(0).getJSONArray("fields")
                .put(new JSONObject().put("uuid", "f-site").put("type", "externaldb").put("label", "Site")
                        .put("buttonName", "Find the site").put("url", "http://localhost:" + server.httpPort() + "/sites/find").put("mode", "direct"));
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        File form = new File(MyBusinessFileStorage.getTemplatesFolderPath(MyBusinessTest.TEMPLATE), "template/template.json");
        assertTrue(server.httpSide().received().toString(), AppStart.settleUntil(form::exists));
        Activity process = MyBusinessTest.newProcessForm(trail);
        AppStart.type(process, android.R.id.content, "");
        MyBusinessTest.takeTheLead(process);

        MyBusinessBaseBinding screen = ((ProcessFormActivity) process).mBinding;
        assertEquals(process.getColor(R.color.ui_frozen), screen.activityProcessFormProcessNameLabel.getCurrentTextColor());
        assertTrue(screen.activityProcessFormProcessNameEdit.isSelected() && screen.activityProcessFormProcessNameEdit.hasFocus());
        assertNull(shadowOf(process).getNextStartedActivity());
        assertFalse(process.isFinishing());
        assertFalse(server.sipSide().received().toString().contains("ProcessUpdate"));

        // The lookup's search shows a progress dialog and asks the server for a one-use token (PUT /token), then the
        // external system (here the stand-in, which knows no such lookup) for the data; when that fails the dialog
        // closes and the button can be tapped again.
        View search = MyBusinessSubmitTest.withText(process.getWindow().getDecorView(), "Find the site");
        AppStart.tap(search);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait != null && wait.isShowing());
        assertTrue(server.httpSide().received().toString(), AppStart.settleUntil(() -> !wait.isShowing() && search.isEnabled()));
        assertTrue(server.httpSide().received().toString(), server.httpSide().received().toString().contains("PUT /token"));
        assertTrue(server.httpSide().received().toString(), server.httpSide().received().toString().contains("/sites/find"));
    }
}
