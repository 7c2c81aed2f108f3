package com.dormeren.smartms.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Settings, Customize app, navigation bar tabs: the user adds Contacts and the main screen shows its tab. */
public class SettingsCustomizeAppTest extends OnSignInScreen {

    @Test
    public void theContactsTabAddedInCustomizeAppShows() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        addTab(trail, 0);
        assertTrue(AppStart.tabs(main).toString(), AppStart.tabs(main).stream().anyMatch(t -> t.contains("ContactFragment")));
    }

    /** From the signed-in main screen (last of the trail): Settings, Customize app, the tabs' option at that position added; back to the main screen. */
    static void addTab(List<Activity> trail, int option) throws Exception {
        Activity main = trail.get(trail.size() - 1);
        AppStart.openTab(main, 1);
        AppStart.click(main, R.id.setting_list_customize_app);
        AppStart.followStarted(trail);
        AppStart.click(trail.get(trail.size() - 1), R.id.nav_bar_tabs_button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView options = dialog.findViewById(R.id.view_nav_bar_options_list);
        options.findViewHolderForAdapterPosition(option).itemView.performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        trail.remove(trail.size() - 1).finish();
        AppStart.settle();
    }
}
