package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import com.dormeren.smartms.geolocation.ui.activity.MapContainerActivity;
import com.dormeren.smartms.messaging.view.SendMessageContainerView;

import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.attachment5.AttachmentSelectorPopupWindow;
import app.geolocation.map.ChooseLocationFragment;
import standin.Emergency;
import standin.Messaging;

/**
 * Share my location: in a conversation with Bob, the attachment popup's map opens the map screen (OpenStreetMap,
 * the organization's MapServer), whose share button hands back the device's position; Bob's kept message carries it.
 */
public class ShareLocationTest extends OnSignInScreen {

    @Test
    public void myLocationIsSharedIntoTheConversation() throws Exception {
        Activity[] screens = mapFromConversationWithBob(login);
        shareInto(screens[0], screens[1], "Here I am");

        assertTrue(AppStart.settleUntil(() -> !Messaging.storedFor(server, "acmecorp", "bob").isEmpty()));
        Messaging.Stored kept = Messaging.storedFor(server, "acmecorp", "bob").get(0);
        assertTrue(kept.toString(), "location".equals(kept.header("MediaType")) && kept.body.contains("\"LocationLat\":\"45.764\""));
        assertEquals(45.764, Emergency.of(server).position(server.directory().organization("acmecorp").user("alice"))
                .getDouble("GeolocationLatitude"), 1e-6);
    }

    /**
     * Signed in as alice with the device at 45.764, 4.8357, in a new conversation with Bob: the attach icon, then the
     * popup's map; the map screen opens and gets the position, its share button enabled. Returns the conversation and the map screen.
     */
    static Activity[] mapFromConversationWithBob(Activity login) throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.764);
        here.setLongitude(4.8357);
        here.setTime(System.currentTimeMillis());
        Activity conversation = MessageAttachmentTest.conversationWithBob(trail);
        return new Activity[] {conversation, mapFrom(conversation, trail, here)};
    }

    /** The conversation's attach icon, the popup's map button: the map screen, once the device is [here] and its share button on. */
    static Activity mapFrom(Activity conversation, List<Activity> trail, Location here) throws Exception {
        AppStart.tap(MessageSendTest.composer(conversation).attachIcon);
        AppStart.settle();
        AppStart.tap(((AttachmentSelectorPopupWindow) MessageSendTest.field(MessageSendTest.find(conversation, SendMessageContainerView.class),
                "mAttachmentSelectorPopupWindow")).mapButton);
        AppStart.settle();
        AppStart.followStarted(trail);
        Activity map = trail.get(trail.size() - 1);
        assertEquals(MapContainerActivity.class, map.getClass());
        LocationManager locations = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(here);
        assertTrue(AppStart.settleUntil(shareButton(map)::isEnabled));
        return map;
    }

    static View shareButton(Activity map) throws Exception {
        return ((ChooseLocationFragment) MessageSendTest.field(map, "mapFragment")).getMapUi().shareButton();
    }

    /** The map screen's share button: its answer goes back to the conversation, which sends it with [text]. */
    static void shareInto(Activity conversation, Activity map, String text) throws Exception {
        AppStart.tap(shareButton(map));
        AppStart.settle();
        shadowOf(conversation).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        AppStart.settle();
        MessageSendTest.send(conversation, text);
    }
}
