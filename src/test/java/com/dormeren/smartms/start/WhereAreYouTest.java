package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dormeren.smartms.geolocation.ui.activity.MapContainerActivity;
import com.dormeren.smartms.messaging.view.BaseMessageActionBarView;

import java.util.List;

import org.junit.Test;

import app.map2.MapLocation;
import standin.Directory;
import standin.Emergency;

/**
 * Where are you: Alice, a dispatcher, presses the geolocation button of her conversation with Bob; the app
 * asks the server for his position (SubscriberDataUpdateRequest) and its map screen lists Bob at his last position.
 */
public class WhereAreYouTest extends OnSignInScreen {

    @Test
    public void aDispatcherSeesWhereBobIs() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Directory.Organization acme = server.directory().organization("acmecorp");
        Emergency.of(server).locateAs(acme.user("bob"), 45.764, 4.8357);
        Activity conversation = MessageAttachmentTest.conversationWithBob(trail);
        // The header's geolocation button shows for a dispatcher only.
        View where = MessageSendTest.find(conversation, BaseMessageActionBarView.class).getMBinding().backButton;
        assertTrue(AppStart.settleUntil(() -> where.getVisibility() == View.VISIBLE));
        AppStart.tap(where);
        AppStart.settle();
        AppStart.followStarted(trail);
        Activity map = trail.get(trail.size() - 1);
        assertEquals(MapContainerActivity.class, map.getClass());
        Object screen = MessageSendTest.field(map, "mapFragment");
        assertTrue(pins(screen) + server.sipSide().received(), AppStart.settleUntil(() -> pins(screen).contains("33600000002@45.764;4.8357")));
        // Alice's own entry heads the list (UserMapLocationLoader).
        assertTrue(pins(screen), AppStart.settleUntil(() -> pins(screen).startsWith("33600000001@")));
    }

    private static String pins(Object screen) {
        try {
            StringBuilder pins = new StringBuilder();
            for (Object pin : (List<?>) MessageSendTest.field(MessageSendTest.field(screen, "adapter"), "items")) {
                pins.append(((MapLocation) pin).getMapLocationId()).append('@').append(((MapLocation) pin).latitude).append(';')
                        .append(((MapLocation) pin).longitude).append(' ');
            }
            return pins.toString();
        } catch (Exception e) {
            return e.toString();
        }
    }
}
