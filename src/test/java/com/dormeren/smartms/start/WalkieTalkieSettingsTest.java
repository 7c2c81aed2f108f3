package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dormeren.smartms.R;

import java.util.List;

import org.junit.Test;

import app.settings.SettingVoiceFragment;
import preferences.PreferenceHelper;

/**
 * Settings, Voice settings, walkie-talkie part: the user switches the floor control sounds and queueing; the app keeps
 * both choices and shows the sound options with the sounds on.
 */
public class WalkieTalkieSettingsTest extends OnSignInScreen {

    @Test
    public void floorControlSoundsAndQueueingAreKept() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        AppStart.openTab(main, 1);
        CallSteps.tapSetting(main, R.id.setting_list_voice_settings);
        AppStart.followStarted(trail);
        SettingVoiceFragment page = null;
        for (Fragment f : ((FragmentActivity) trail.get(trail.size() - 1)).getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingVoiceFragment) page = (SettingVoiceFragment) f;
        }
        assertTrue(String.valueOf(trail), page != null && page.isResumed());
        PreferenceHelper settings = PreferenceHelper.getInstance(main);

        boolean soundsOn = page.binding.floorControlSoundsSwitch.isChecked();
        CallSteps.tapSetting(page.binding.floorControlSoundsSwitch);
        AppStart.settle();
        assertEquals(!soundsOn, settings.getBoolean("setting_walkie_talkie_floor_control_sounds", soundsOn));
        assertEquals(soundsOn ? View.GONE : View.VISIBLE, page.binding.floorControlSoundsOptionsLayout.getVisibility());

        assertFalse(settings.getBoolean("setting_walkie_talkie_queueing", false));
        CallSteps.tapSetting(page.binding.queueingSwitch);
        AppStart.settle();
        assertTrue(settings.getBoolean("setting_walkie_talkie_queueing", false));
    }
}
