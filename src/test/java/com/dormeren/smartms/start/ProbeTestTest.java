package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Probes;

/**
 * The probe test: once the organization's console makes alice a probe subscriber (the server pushes the
 * configuration), More settings shows the probe test entry; it opens the probe test screen, where "start now"
 * (confirmed in its dialog) is refused with the screen's notice while no probe destination is set.
 */
public class ProbeTestTest extends OnSignInScreen {

    @Test
    public void probeTestOpensFromMoreSettings() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        Probes.subscribe(server, "acmecorp", "33600000001");
        assertTrue(AppStart.settleUntil(() -> STWContactApi.INSTANCE.isProbeSubscriber(RuntimeEnvironment.getApplication())));

        AppStart.openTab(main, 1);
        AppStart.click(main, R.id.setting_list_more_settings);
        AppStart.followStarted(trail);
        Activity more = trail.get(trail.size() - 1);
        assertEquals(View.VISIBLE, more.findViewById(R.id.more_features_settings_language_theme).getVisibility());
        AppStart.click(more, R.id.more_features_settings_language_theme);
        AppStart.followStarted(trail);
        Activity probe = trail.get(trail.size() - 1);
        assertEquals("ProbeTestActivity", probe.getClass().getSimpleName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE");
        AppStart.click(probe, R.id.id_655);
        AppStart.click(probe, R.id.id_a5c);
        AppStart.settle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String notice = probe.getString(R.string.empty_name);
        assertTrue(AppStart.settleUntil(() -> notice.equals(ShadowToast.getTextOfLatestToast())));
    }
}
