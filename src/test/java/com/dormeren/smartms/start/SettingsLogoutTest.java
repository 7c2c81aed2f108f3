package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.activity.LoginActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** More settings, the profile row, logout: the server hears it and the app returns to the sign-in screen. */
public class SettingsLogoutTest extends OnSignInScreen {

    @Test
    public void logoutFromTheProfileLeadsToTheSignInScreen() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        AppStart.openTab(trail.get(trail.size() - 1), 1);
        SettingsCustomizeAppTest.tapSetting(trail.get(trail.size() - 1), R.id.setting_list_more_settings);
        AppStart.followStarted(trail);
        AppStart.click(trail.get(trail.size() - 1), R.id.ll_separator);
        AppStart.followStarted(trail);
        AppStart.click(trail.get(trail.size() - 1), R.id.logout_button);
        AppStart.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        AppStart.settleUntil(() -> server.directory().devices().get(0).sessionCallId == null);
        AppStart.settle();
        AppStart.followStarted(trail);
        assertEquals(trail.toString(), LoginActivity.class, trail.get(trail.size() - 1).getClass());
        assertTrue(server.sipSide().received().stream().anyMatch(l -> l.startsWith("MESSAGE Logout") && l.contains("-> 200")));
    }
}
