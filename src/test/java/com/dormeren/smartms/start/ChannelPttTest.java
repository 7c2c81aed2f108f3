package com.dormeren.smartms.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import com.dormeren.smartms.R;
import com.dormeren.smartms.call.features.walkietalkie.view.PushButtonView;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.ui.view.SwSwitch;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import standin.Calls;
import standin.Directory;

/** Push-to-talk on a channel: alice connects to "Dispatch" from the CHANNEL tab, takes the floor and releases it. */
public class ChannelPttTest extends OnSignInScreen {

    @Test
    public void theChannelFloorIsTakenAndReleased() throws Exception {
        // As ChannelListTest: the multi-channel right and the channel group are set at run time.
        Directory.Organization acme = server.directory().organization("acmecorp");
        acme.voip.put("AllowMultiChannels", true);
        acme.groups.put(new JSONObject().put("GroupId", 1002).put("Name", "Dispatch").put("MultiChannelLevel", 2)
                .put("GroupAutomaticConnection", true).put("members", new JSONArray().put("alice").put("bob")));
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        Activity main = trail.get(trail.size() - 1);
        assertTrue(AppStart.settleUntil(() -> AppStart.tabs(main).stream().anyMatch(t -> t.contains("Channel"))));
        List<String> tabs = AppStart.tabs(main);
        for (int i = 0; i < tabs.size(); i++) if (tabs.get(i).contains("Channel")) AppStart.openTab(main, i);
        assertTrue(AppStart.settleUntil(() -> AppStart.visibleTexts(main).contains("Dispatch")));

        // Switching the row on connects to the channel: its session reaches the server.
        View onOff = CallSteps.find(main.getWindow().getDecorView(), SwSwitch.class);
        AppStart.tap(onOff);
        CallSteps.idle(2);
        assertTrue(HostVoip.LOG.toString(), Calls.of(server).session("group:1002") != null);
        STWPTTCall call = (STWPTTCall) STWCallManager.getInstance().getAllCalls().get(0);

        // Pressing the row's push button asks for the floor; it is granted.
        View button = CallSteps.find(main.getWindow().getDecorView(), PushButtonView.class).findViewById(R.id.ptt_action_overlay);
        AppStart.press(button);
        CallSteps.idle(1);
        assertTrue(HostVoip.LOG.toString(), HostVoip.LOG.toString().contains("requestFloor"));
        String granted = main.getString(R.string.you_have_the_door);
        assertTrue(AppStart.visibleTexts(main).toString(), call.iAmTalking() && AppStart.visibleTexts(main).contains(granted));

        // Letting it go gives the floor back.
        AppStart.release();
        CallSteps.idle(1);
        assertTrue(HostVoip.LOG.toString(), HostVoip.LOG.toString().contains("releaseFloor"));
        assertFalse(AppStart.visibleTexts(main).toString(), call.iAmTalking() || AppStart.visibleTexts(main).contains(granted));
    }
}
