package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ContactBottomBarBinding;
import app.probetest.ProbeTestForegroundService;

import com.dormeren.smartms.R;
import com.dormeren.smartms.contact.activity.ContactSelectedActivity;
import com.dormeren.smartms.contact.view.ContactBottomBarKt;
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.material.tabs.TabLayout;

import standin.Probes;

/**
 * The probe test: once the organization's console makes alice a probe subscriber (the server pushes the
 * configuration), More settings shows the probe test entry; it opens the probe test screen, where "start now"
 * (confirmed in its dialog) is refused with the screen's notice while no probe destination is set. Its second tab,
 * the probe settings, takes the destination from the contact picker (Bob) and a take-floor time from its seek bar
 * (saved; the page shows it back from the probe's store); "start now" then starts the probe.
 */
public class ProbeTestTest extends OnSignInScreen {

    @Test
    public void probeTestOpensFromMoreSettings() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        Probes.subscribe(server, "acmecorp", "33600000001");
        assertTrue(AppStart.settleUntil(() -> STWContactApi.INSTANCE.isProbeSubscriber(RuntimeEnvironment.getApplication())));

        AppStart.openTab(main, 1);
        SettingsCustomizeAppTest.tapSetting(main, R.id.setting_list_more_settings);
        AppStart.followStarted(trail);
        Activity more = trail.get(trail.size() - 1);
        assertEquals(View.VISIBLE, more.findViewById(R.id.more_features_settings_language_theme).getVisibility());
        SettingsCustomizeAppTest.tapSetting(more, R.id.more_features_settings_language_theme);
        AppStart.followStarted(trail);
        Activity probe = trail.get(trail.size() - 1);
        assertEquals("ProbeTestActivity", probe.getClass().getSimpleName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE");
        AppStart.click(probe, R.id.id_655);
        AppStart.click(probe, R.id.id_a5c);
        AppStart.settle();
        AppStart.tap(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        String notice = probe.getString(R.string.empty_name);
        assertTrue(AppStart.settleUntil(() -> notice.equals(ShadowToast.getTextOfLatestToast())));

        TabLayout tabs = probe.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        AppStart.tap(tabs.getTabAt(1).view);
        AppStart.settle();
        AppStart.click(probe, R.id.cp_contacts_id_ip_txt);
        AppStart.followStarted(trail);
        Activity picker = trail.get(trail.size() - 1);
        assertEquals(ContactSelectedActivity.class, picker.getClass());
        assertTrue(AppStart.settleUntil(() -> AppStart.visibleTexts(picker).toString().contains("Durand")));
        AppStart.tap(MessageSendTest.clickable(MessageSendTest.find(picker, RecyclerView.class).getChildAt(0)));
        AppStart.settle();
        AppStart.tap(((ContactBottomBarBinding) MessageSendTest.field(MessageSendTest.find(picker, ContactBottomBarKt.class), "mBinding")).checkContactButton);
        AppStart.settle();
        shadowOf(probe).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        SettingsCustomizeAppTest.close(picker);
        AppStart.settle();

        // She drags the take-floor slider to 5.
        SeekBar takeFloorBar = probe.findViewById(R.id.cp_contacts_id_take_floor_seek_bar);
        float to = takeFloorBar.getPaddingLeft() + (takeFloorBar.getWidth() - takeFloorBar.getPaddingLeft() - takeFloorBar.getPaddingRight())
                * (5f - takeFloorBar.getMin()) / (takeFloorBar.getMax() - takeFloorBar.getMin());
        AppStart.press(takeFloorBar);
        AppStart.drag(to - takeFloorBar.getWidth() / 2f, 0, 5);
        AppStart.release();
        AppStart.click(probe, R.id.cp_contacts_id_save_btn);
        String takeFloor = probe.getString(R.string.string_5ff) + 5 + probe.getString(R.string.string_5fa);
        assertTrue(AppStart.settleUntil(() -> takeFloor.equals(text(probe, R.id.cp_contacts_id_take_floor_txt))));

        AppStart.tap(tabs.getTabAt(0).view);
        AppStart.settle();
        AppStart.click(probe, R.id.id_a5c);
        AppStart.settle();
        AppStart.tap(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(AppStart.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .anyMatch(started -> ProbeTestForegroundService.class.getName().equals(started.getComponent().getClassName()))));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
