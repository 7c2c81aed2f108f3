package com.dormeren.smartms.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import com.dormeren.smartms.R;
import com.dormeren.smartms.call.features.walkietalkie.view.PushButtonView;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;
import com.dormeren.smartms.lib.core.network.voip.FloorControlChannel;
import com.dormeren.smartms.ui.view.SwSwitch;
import com.dormeren.smartms.voip.view.VoipChannelBottomBarKt;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import standin.Calls;
import standin.Directory;

/**
 * Direct mode: alice turns it on from the CHANNEL tab, then switches "Dispatch" on; it connects off-network, on its
 * multicast group. She takes the floor from the row's push button and releases it.
 */
public class DirectModeChannelTest extends OnSignInScreen {

    @Test
    public void theChannelConnectsInDirectModeAndItsFloorIsTakenAndReleased() throws Exception {
        // As ChannelPttTest, and the channel has the multicast group its direct mode uses.
        Directory.Organization acme = server.directory().organization("acmecorp");
        acme.voip.put("AllowMultiChannels", true);
        acme.groups.put(new JSONObject().put("GroupId", 1002).put("Name", "Dispatch").put("MultiChannelLevel", 2)
                .put("GroupAutomaticConnection", true).put("MulticastIpAddress", "239.0.10.2")
                .put("members", new JSONArray().put("alice").put("bob")));
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        Activity main = trail.get(trail.size() - 1);
        assertTrue(AppStart.settleUntil(() -> AppStart.tabs(main).stream().anyMatch(t -> t.contains("Channel"))));
        List<String> tabs = AppStart.tabs(main);
        for (int i = 0; i < tabs.size(); i++) if (tabs.get(i).contains("Channel")) AppStart.openTab(main, i);
        assertTrue(AppStart.settleUntil(() -> AppStart.visibleTexts(main).contains("Dispatch")));

        // The tab's direct mode button (shown as walkie-talkie is allowed), confirmed: direct mode is on.
        View directMode = CallSteps.find(main.getWindow().getDecorView(), VoipChannelBottomBarKt.class).findViewById(R.id.direct_mode_button);
        assertTrue(AppStart.settleUntil(() -> directMode.getVisibility() == View.VISIBLE));
        AppStart.tap(directMode);
        AppStart.settle();
        AppStart.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(AppStart.settleUntil(() -> STWCallApi.INSTANCE.isDirectModeActive()));
        CallSteps.idle(2);

        // Switching the row on joins the channel's multicast group; the session connects without the server.
        View onOff = CallSteps.find(main.getWindow().getDecorView(), SwSwitch.class);
        AppStart.tap(onOff);
        CallSteps.idle(2);
        assertTrue(HostVoip.LOG.toString(), HostVoip.LOG.toString().contains("newMonpCall") && HostVoip.LOG.toString().contains("239.0.10.2"));
        boolean connected = AppStart.settleUntil(() -> STWCallManager.getInstance().getAllCalls().stream()
                .anyMatch(c -> c instanceof FloorControlChannel && "group:1002".equals(c.getSessionIdentifier()) && c.getCallStatus() == 3));
        assertTrue(STWCallManager.getInstance().getAllCalls() + " " + HostVoip.LOG, connected);
        // The row shows it: its switch stays on and its push button is there; the server saw no session.
        View decor = main.getWindow().getDecorView();
        assertTrue(((SwSwitch) CallSteps.find(decor, SwSwitch.class)).isChecked() && CallSteps.find(decor, PushButtonView.class) != null);
        assertTrue(Calls.of(server).session("group:1002") == null);

        // Pressing the row's push button asks for the floor; it is granted. Letting it go gives it back.
        FloorControlChannel call = (FloorControlChannel) STWCallManager.getInstance().getCallWithID("group:1002");
        View button = CallSteps.find(decor, PushButtonView.class).findViewById(R.id.ptt_action_overlay);
        String granted = main.getString(R.string.you_have_the_door);
        AppStart.press(button);
        CallSteps.idle(1);
        assertTrue(HostVoip.LOG + " " + AppStart.visibleTexts(main), HostVoip.LOG.toString().contains("requestFloor")
                && call.iAmTalking() && AppStart.visibleTexts(main).contains(granted));
        AppStart.release();
        CallSteps.idle(1);
        assertTrue(HostVoip.LOG.toString(), HostVoip.LOG.toString().contains("releaseFloor"));
        assertFalse(AppStart.visibleTexts(main).toString(), call.iAmTalking() || AppStart.visibleTexts(main).contains(granted));
    }
}
