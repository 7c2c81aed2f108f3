package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.activity.PrivacyPolicyAndTermsOfUseActivity;

import java.util.List;

import org.junit.Test;

/** More settings: About (HelpFragment: version, check for updates, report an issue) and the privacy policy page. */
public class SettingsAboutTest extends OnSignInScreen {

    @Test
    public void aboutAndPrivacyOpenFromMoreSettings() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        AppStart.openTab(trail.get(trail.size() - 1), 1);
        SettingsCustomizeAppTest.tapSetting(trail.get(trail.size() - 1), R.id.setting_list_more_settings);
        AppStart.followStarted(trail);
        Activity more = trail.get(trail.size() - 1);
        SettingsCustomizeAppTest.tapSetting(more, R.id.more_features_settings_about);
        AppStart.followStarted(trail);
        List<String> about = AppStart.visibleTexts(trail.get(trail.size() - 1));
        assertTrue(about.toString(), about.stream().anyMatch(t -> t.contains("4.2.6")));
        SettingsCustomizeAppTest.close(trail.get(trail.size() - 1));
        SettingsCustomizeAppTest.tapSetting(more, R.id.more_features_settings_privacy);
        AppStart.followStarted(trail);
        assertEquals(PrivacyPolicyAndTermsOfUseActivity.class, trail.get(trail.size() - 1).getClass());
    }
}
