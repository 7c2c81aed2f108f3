package com.dormeren.smartms.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;

import java.util.List;

import org.junit.Test;

/** The headset settings of the voice settings page (shown when the organization allows VoIP): a change is kept. */
public class HeadsetTest extends OnSignInScreen {

    @Test
    public void theHeadsetCompatibilityModeChosenInTheVoiceSettingsIsKept() throws Exception {
        List<Activity> trail = DeviceSteps.openSetting(login, R.id.setting_list_voice_settings);
        Activity settings = trail.get(trail.size() - 1);
        CompoundButton headset = settings.findViewById(R.id.headset_compatibility_switch);
        assertTrue(headset.isShown() && !headset.isChecked());
        AppStart.tap(headset);
        AppStart.settle();
        // What the audio routing reads, and the page shows it when opened again.
        assertTrue(STWCallManager.getInstance().isHeadSetCompatibilityModeEnabled(settings));
        settings.finish();
        AppStart.click(trail.get(trail.size() - 2), R.id.setting_list_voice_settings);
        AppStart.followStarted(trail);
        assertTrue(((CompoundButton) trail.get(trail.size() - 1).findViewById(R.id.headset_compatibility_switch)).isChecked());
    }
}
