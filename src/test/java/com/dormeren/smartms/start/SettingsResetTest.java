package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings, Customize app, Reset settings: cancelled, nothing goes to the server; confirmed, the settings message
 * with the defaults reaches the stand-in, which keeps them, and the app's own settings are back to the defaults.
 */
public class SettingsResetTest extends OnSignInScreen {

    @Test
    public void resetSettingsCancelledThenConfirmed() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        AppStart.openTab(main, 1);
        // Alice first picks another availability than the default (as SettingsAvailabilityTest does).
        AppStart.click(main, R.id.fragment_setting_list_availability_spinner);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        String available = chooser.getListView().getAdapter().getItem(0).toString();
        AppStart.tapRow(chooser.getListView(), 1);
        AppStart.tap(chooser.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(AppStart.settleUntil(() -> sent("\"UserAvailability\":1") == 1));
        assertFalse(AppStart.visibleTexts(main).contains(available));
        assertEquals(1L, STWAccountSettings.getInstance().getUserAvailability(main));

        SettingsCustomizeAppTest.tapSetting(main, R.id.setting_list_customize_app);
        AppStart.followStarted(trail);
        Activity customize = trail.get(trail.size() - 1);
        AppStart.settle();

        // Cancelled: the dialog closes and no settings message goes out.
        long before = sent("");
        SettingsCustomizeAppTest.tapSetting(customize, R.id.reset_setting_button);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        AppStart.tap(confirm.getButton(DialogInterface.BUTTON_NEGATIVE));
        AppStart.settle();
        assertFalse(confirm.isShowing());
        assertEquals(server.sipSide().received().toString(), before, sent(""));

        // Confirmed: the defaults reach the stand-in, which answers from the settings it keeps for Alice.
        SettingsCustomizeAppTest.tapSetting(customize, R.id.reset_setting_button);
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        AppStart.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(server.sipSide().received().toString(), AppStart.settleUntil(() ->
                sent("\"UserAvailability\":0") == 1 && sent("\"DisplayNameOrder\":\"FN\"") == 1));
        // The app tells the reset is done.
        assertTrue(server.sipSide().received().toString(), AppStart.settleUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.rstText) != null));
        assertEquals(customize.getString(R.string.st_reset_settings_confirmed_msg),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.rstText)).getText().toString());

        // The app's own settings are back to the defaults.
        assertEquals(0L, STWAccountSettings.getInstance().getUserAvailability(customize));
    }

    /** How many settings messages holding [part] the stand-in answered with 200. */
    private long sent(String part) {
        return server.sipSide().received().stream()
                .filter(l -> l.startsWith("MESSAGE Settings") && l.contains(part) && l.contains("-> 200")).count();
    }
}
