package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import app.databinding.MyBusinessBaseBinding;
import app.mybusiness.helper.MyBusinessFileStorage;

import com.dormeren.smartms.R;
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;

/**
 * MyBusiness, the form's checked mistake: a new process whose name, a required field, is left empty is
 * refused when the user takes the lead: the name's label turns to the warning colour and the name field takes the
 * focus; no recipients chooser opens and nothing reaches the server.
 */
public class MyBusinessFormCheckTest extends OnSignInScreen {

    @Test
    public void aProcessWithItsRequiredNameLeftEmptyIsRefused() throws Exception {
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
    }
}
