package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.activity.QrCodeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import com.dormeren.smartms.lib.core.api.environment.configuration.STWConfiguration;
import standin.Configuration;

/**
 * Mobile configuration by QR code from the sign-in screen: the scanned configuration is applied, the screen shows it
 * with its Continue button, and Continue goes on to the organization input, under the applied-configuration hint.
 */
public class SignInQrConfigurationTest extends OnSignInScreen {

    @Test
    public void continueAfterAScannedConfigurationLeadsToTheOrganizationInput() throws Exception {
        AppStart.click(login, R.id.qr_code_view);
        ShadowActivity.IntentForResult scan = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(QrCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner's answer, as the capture screen hands it back: the QR code the organization's console printed.
        shadowOf(login).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", Configuration.qrCode(server, "acmecorp")).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        assertTrue(AppStart.settleUntil(() -> login.findViewById(R.id.secondary_button).isShown()));
        assertTrue(STWConfiguration.isConfigurationDownloaded(login));
        assertFalse(login.findViewById(R.id.input).isShown());

        AppStart.click(login, R.id.secondary_button);
        assertTrue(login.findViewById(R.id.input).isShown());
        assertFalse(login.findViewById(R.id.configuration_container).isShown());
        assertTrue(login.findViewById(R.id.used_safely_hint).isShown());
    }
}
