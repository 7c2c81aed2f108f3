package com.dormeren.smartms.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import app.mybusiness.helper.MyBusinessFileStorage;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.contact.SwitchView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * MyBusiness, the tab's "+" on its first page (MyBusinessFragment's add button, TemplateListFragment.createFolder):
 * the user names the new folder and it is made among the templates' folders.
 */
public class MyBusinessFolderTest extends OnSignInScreen {

    @Test
    public void thePlusOnTheFirstPageMakesTheNamedFolder() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        SettingsCustomizeAppTest.addTab(trail, 1);
        AppStart.openTab(main, 1);
        SwitchView pages = AppStart.shown(main.getWindow().getDecorView(), SwitchView.class);
        AppStart.tap(pages.rightTabLayout);
        AppStart.tap(pages.leftTabLayout);
        AppStart.click(main, R.id.add_button);
        AppStart.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) MessageSendTest.find(dialog.getWindow().getDecorView(), EditText.class)).setText("Site visits");
        AppStart.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        AppStart.settle();
        assertTrue(new File(MyBusinessFileStorage.getTemplatesDirectory(), "Site visits").isDirectory());
    }
}
