package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.activity.QrCodeActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.prefs.PreferenceStoreFactory;
import com.dormeren.smartms.lib.core.api.environment.configuration.STWConfiguration;
import standin.Configuration;

/**
 * Mobile configuration by QR code, from the main screen's settings list: the scanner's answer points the app at its
 * organization's configuration on the stand-in's HTTP side, which the app downloads and applies.
 */
public class QrConfigurationTest extends OnSignInScreen {

    @Test
    public void aScannedQrCodeDownloadsAndAppliesTheConfiguration() throws Exception {
        List<Activity> trail = DeviceSteps.openSetting(login, R.id.setting_mobile_configuration);
        Activity settings = trail.get(trail.size() - 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        AppStart.click(settings, R.id.id_9f3);
        ShadowActivity.IntentForResult scan = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(QrCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner's screen comes up (started for a result, as the system starts it); it has no camera here.
        ActivityController<QrCodeActivity> qr = Robolectric.buildActivity(QrCodeActivity.class, scan.intent);
        shadowOf(qr.get()).setCallingActivity(settings.getComponentName());
        qr.setup();
        assertTrue(AppStart.visibleTexts(qr.get()).contains(settings.getString(R.string.QR_code_toolbar_title)));
        // The scanner's answer, as the capture screen hands it back: the QR code the organization's console printed.
        shadowOf(settings).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", Configuration.qrCode(server, "acmecorp")).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        assertTrue(AppStart.settleUntil(() -> settings.getString(R.string.string_5b8).equals(ShadowToast.getTextOfLatestToast())));
        // The configuration of the organization (its name, the servers' ports) is the app's now, and the screen shows it is.
        assertEquals("Acme", PreferenceStoreFactory.getPreferences(settings).getString("apk_config_company_name", null));
        assertEquals(String.valueOf(server.sipPort()), PreferenceStoreFactory.getPreferences(settings).getString("apk_config_sip_ports", null));
        assertTrue(STWConfiguration.isConfigurationDownloaded(settings));
        assertTrue(server.httpSide().received().toString(), server.httpSide().received().toString().contains("GET /configuration/acmecorp.zip -> 200"));
    }
}
