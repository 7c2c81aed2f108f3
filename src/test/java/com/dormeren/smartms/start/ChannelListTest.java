package com.dormeren.smartms.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import standin.Directory;

/** An organization's channel group (a group the server gives channel fields) shows in the CHANNEL list. */
public class ChannelListTest extends OnSignInScreen {

    @Test
    public void theChannelGroupIsListed() throws Exception {
        // Set here, not in accounts.json: the multi-channel right puts a CHANNEL tab before Settings.
        Directory.Organization acme = server.directory().organization("acmecorp");
        acme.voip.put("AllowMultiChannels", true);
        acme.groups.put(new JSONObject().put("GroupId", 1002).put("Name", "Dispatch").put("MultiChannelLevel", 2)
                .put("GroupAutomaticConnection", true).put("members", new JSONArray().put("alice").put("bob")));
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        assertTrue(AppStart.settleUntil(() -> AppStart.tabs(main).stream().anyMatch(t -> t.contains("Channel"))));
        List<String> tabs = AppStart.tabs(main);
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).contains("Channel")) AppStart.openTab(main, i);
        }
        boolean listed = AppStart.settleUntil(() -> AppStart.visibleTexts(main).contains("Dispatch"));
        assertTrue(AppStart.tabs(main) + " " + AppStart.visibleTexts(main), listed);
        // The plain group of the organization (no channel fields) is no channel.
        assertTrue(AppStart.visibleTexts(main).toString(), !AppStart.visibleTexts(main).contains("Team"));
    }
}
