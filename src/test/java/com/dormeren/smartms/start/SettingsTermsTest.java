package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dormeren.smartms.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.Configuration;

/**
 * Terms and privacy: the organization's configuration (downloaded by QR code, as in QrConfigurationTest) enables its
 * terms of use and privacy policy; More settings then shows the "terms and privacy" row, whose page
 * (SettingInformationFragment) opens each document's link from the configuration.
 */
public class SettingsTermsTest extends OnSignInScreen {

    @Test
    public void termsAndPrivacyOpenTheOrganizationsLinks() throws Exception {
        List<Activity> trail = DeviceSteps.openSetting(login, R.id.setting_mobile_configuration);
        Activity settings = trail.get(trail.size() - 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        AppStart.click(settings, R.id.id_9f3);
        ShadowActivity.IntentForResult scan = shadowOf(settings).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the scanner: no camera here
        shadowOf(settings).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", Configuration.qrCode(server, "acmecorp")).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        assertTrue(AppStart.settleUntil(() -> server.httpSide().received().toString().contains("GET /configuration/acmecorp.zip -> 200")));
        AppStart.settle();
        SettingsCustomizeAppTest.close(trail.remove(trail.size() - 1));
        Activity main = trail.get(trail.size() - 1);

        AppStart.openTab(main, 1);
        SettingsCustomizeAppTest.tapSetting(main, R.id.setting_list_more_settings);
        AppStart.followStarted(trail);
        SettingsCustomizeAppTest.tapSetting(trail.get(trail.size() - 1), R.id.more_features_setting_to_sort_items);
        AppStart.followStarted(trail);
        Activity information = trail.get(trail.size() - 1);
        String legal = "http://localhost:" + server.httpPort() + "/legal/";
        AppStart.click(information, R.id.settings_information_terms);
        Intent terms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(legal + "terms_of_use.html", String.valueOf(terms.getData()));
        AppStart.click(information, R.id.settings_information_privacy);
        assertEquals(legal + "privacy_policy.html", String.valueOf(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData()));
    }
}
