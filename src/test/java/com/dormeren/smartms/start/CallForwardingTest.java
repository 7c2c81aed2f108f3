package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dormeren.smartms.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import app.databinding.FragmentSettingsCallForwardBinding;
import app.settings.CallForwardFragment;
import standin.Calls;

/**
 * Call forwarding from the settings: alice turns on "always" forwarding to bob (the organization's default profile)
 * and saves; the server keeps her profiles.
 */
public class CallForwardingTest extends OnSignInScreen {

    @Test
    public void alwaysForwardingIsSaved() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        AppStart.openTab(main, 1);
        CallSteps.tapSetting(main, R.id.fragment_setting_list_advanced_telephony);
        AppStart.followStarted(trail);
        AppStart.click(trail.get(trail.size() - 1), R.id.call_forward_setting_button);
        AppStart.followStarted(trail);
        CallForwardFragment page = null;
        for (Fragment f : ((FragmentActivity) trail.get(trail.size() - 1)).getSupportFragmentManager().getFragments()) {
            if (f instanceof CallForwardFragment) page = (CallForwardFragment) f;
        }
        assertTrue(String.valueOf(trail), page != null && page.isResumed());
        FragmentSettingsCallForwardBinding binding = ReflectionHelpers.getField(page, "binding");
        View always = binding.settingCallForwardAlwaysToggleBtn;
        AppStart.tap(always);
        AppStart.settle();
        // The "always" row now shows where calls go.
        assertTrue(AppStart.visibleTexts(trail.get(trail.size() - 1)).toString(), AppStart.visibleTexts(trail.get(trail.size() - 1)).contains("+33600000002"));
        AppStart.tap(binding.btnSave);
        Calls calls = Calls.of(server);
        assertTrue(AppStart.settleUntil(() -> calls.forwarding(server.directory().organization("acmecorp").user("alice")).toString().contains("\"status\":\"enabled\"")));
        JSONObject always0 = calls.forwarding(server.directory().organization("acmecorp").user("alice")).getJSONObject(0);
        assertEquals("unconditional enabled internal +33600000002", always0.getString("reason") + " " + always0.getString("status")
                + " " + always0.getString("type") + " " + always0.getString("number"));
    }
}
