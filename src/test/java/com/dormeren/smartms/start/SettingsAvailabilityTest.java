package com.dormeren.smartms.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.dormeren.smartms.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Settings tab: the user picks an availability; the stand-in stores it (SettingsMessageRequest) and the list shows it. */
public class SettingsAvailabilityTest extends OnSignInScreen {

    @Test
    public void theChosenAvailabilityReachesTheServerAndShows() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        AppStart.openTab(main, 1);
        AppStart.click(main, R.id.fragment_setting_list_availability_spinner);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        String second = chooser.getListView().getAdapter().getItem(1).toString();
        AppStart.tapRow(chooser.getListView(), 1);
        AppStart.tap(chooser.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(AppStart.settleUntil(() -> main.findViewById(R.id.fragment_setting_list_availability_spinner).isEnabled()));
        assertTrue(server.sipSide().received().stream()
                .anyMatch(l -> l.startsWith("MESSAGE Settings") && l.contains("\"UserAvailability\":1") && l.contains("-> 200")));
        assertTrue(AppStart.visibleTexts(main).contains(second));
    }
}
