package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import androidx.databinding.ViewStubProxy;

import com.dormeren.smartms.geolocation.ui.activity.MapContainerActivity;
import com.dormeren.smartms.messaging.view.MgmReceiveMessageView;
import java.util.List;
import org.junit.Test;
import app.databinding.LocationAttachmentBinding;
import app.geolocation.map.GeolocationFragment;
import app.map2.MapLocation;
import standin.Directory;
import standin.Emergency;

/**
 * A received location: in Alice's open conversation with Bob, the location Bob (played by the stand-in)
 * shares shows as a location row; a tap on it opens the app's map screen (OpenStreetMap, the organization's MapServer)
 * at that position.
 */
public class LocationReceiveTest extends OnSignInScreen {

    @Test
    public void aLocationFromBobShowsAndOpensTheMap() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity conversation = MessageAttachmentTest.conversationWithBob(trail);
        Directory.Organization acme = server.directory().organization("acmecorp");
        Emergency.of(server).locateAs(acme.user("bob"), 45.764, 4.8357);  // Bob's app shares its last position with Alice
        Emergency.of(server).shareLocationAs(acme.user("bob"), acme.user("alice"));

        // Bob's message shows as a location row (the row's attachment is its location view).
        assertTrue(server.sipSide().received().toString(), AppStart.settleUntil(() -> row(conversation) != null));
        AppStart.tap(row(conversation).iconView);
        AppStart.settle();
        AppStart.followStarted(trail);
        Activity map = trail.get(trail.size() - 1);
        assertEquals(MapContainerActivity.class, map.getClass());
        // The map screen's pins list (GeolocationFragment) holds Bob's position.
        GeolocationFragment pins = (GeolocationFragment) MessageSendTest.field(map, "mapFragment");
        assertTrue(pins(pins), AppStart.settleUntil(() -> pins(pins).contains("45.764;4.8357")));
    }

    /** The ids ("latitude;longitude") of the pins the map screen lists. */
    private static String pins(GeolocationFragment map) {
        try {
            return ((List<?>) MessageSendTest.field(MessageSendTest.field(map, "adapter"), "items")).stream()
                    .map(pin -> ((MapLocation) pin).getMapLocationId()).collect(java.util.stream.Collectors.joining(" "));
        } catch (Exception e) {
            return e.toString();
        }
    }

    /** The location view of Bob's received message in the open conversation, once it shows. */
    private static LocationAttachmentBinding row(Activity conversation) {
        MgmReceiveMessageView message = MessageSendTest.find(conversation, MgmReceiveMessageView.class);
        ViewStubProxy stub = message == null ? null : message.getBinding().statusBinding.attachmentStub;
        return stub != null && stub.isInflated() && stub.getBinding() instanceof LocationAttachmentBinding ? (LocationAttachmentBinding) stub.getBinding() : null;
    }
}
