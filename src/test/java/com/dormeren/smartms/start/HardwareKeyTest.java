package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.dormeren.smartms.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import preferences.PreferenceHelper;

/** The side key of a rugged phone: its action is chosen in the accessories settings of the main screen and kept. */
public class HardwareKeyTest extends OnSignInScreen {

    @Test
    public void theHardwareKeyGetsTheActionChosenInTheAccessoriesSettings() throws Exception {
        ShadowBuild.setManufacturer("Bittium");   // a rugged phone with a programmable side key
        List<Activity> trail = DeviceSteps.openSetting(login, R.id.setting_list_accessories);
        Activity settings = trail.get(trail.size() - 1);
        AppStart.click(settings, R.id.hardware_button);
        android.app.AlertDialog chooser = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        String chosen = chooser.getListView().getAdapter().getItem(0).toString();
        AppStart.tapRow(chooser.getListView(), 0);
        AppStart.settle();
        // The key's action is kept and the settings show it, also when the screen is opened again.
        assertEquals(2L, PreferenceHelper.getInstance(settings).getLong("hardware_button_action", 1L));
        settings.finish();
        AppStart.click(trail.get(trail.size() - 2), R.id.setting_list_accessories);
        AppStart.followStarted(trail);
        assertEquals(chosen, ((TextView) trail.get(trail.size() - 1).findViewById(R.id.hardware_button)).getText().toString());
    }
}
