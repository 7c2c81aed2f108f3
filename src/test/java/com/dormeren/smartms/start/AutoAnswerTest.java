package com.dormeren.smartms.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dormeren.smartms.R;

import java.util.List;

import org.junit.Test;

import app.settings.AutoResponseFragment;
import preferences.PreferenceHelper;

/** Settings, Voice settings, Auto response: the user turns free-call auto-answer on and the app keeps it. */
public class AutoAnswerTest extends OnSignInScreen {

    @Test
    public void freeCallAutoAnswerTurnedOnIsKept() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        AppStart.openTab(main, 1);
        CallSteps.tapSetting(main, R.id.setting_list_voice_settings);
        AppStart.followStarted(trail);
        AppStart.click(trail.get(trail.size() - 1), R.id.auto_answer_settings_container);
        AppStart.followStarted(trail);
        AutoResponseFragment page = null;
        for (Fragment f : ((FragmentActivity) trail.get(trail.size() - 1)).getSupportFragmentManager().getFragments()) {
            if (f instanceof AutoResponseFragment) page = (AutoResponseFragment) f;
        }
        assertTrue(String.valueOf(trail), page != null && page.isResumed());
        PreferenceHelper settings = PreferenceHelper.getInstance(main);
        assertFalse(settings.getBoolean("setting_free_call_autoresponse", false));
        View toggle = page.binding.fourthSwitch;
        CallSteps.tapSetting(toggle);   // scrolled to, as a finger does
        AppStart.settle();
        assertTrue(settings.getBoolean("setting_free_call_autoresponse", false));
    }
}
