package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.osmdroid.views.MapView;

import standin.Messaging;

/**
 * A place picked on the map: in the map screen opened from Bob's conversation, the user drags the
 * OpenStreetMap away from the device's position and lifts the finger; the share button then hands
 * back the map's new centre, and Bob's kept message carries that place, not the device's position.
 */
public class MapPickLocationTest extends OnSignInScreen {

    @Test
    public void theDraggedMapCentreIsShared() throws Exception {
        Activity[] screens = ShareLocationTest.mapFromConversationWithBob(login);
        Activity map = screens[1];

        // The finger goes down on the map, drags it up and left, and is lifted.
        MapView mapView = MessageSendTest.find(map, MapView.class);
        AppStart.press(mapView);
        AppStart.drag(-100, -100, 5);
        AppStart.release();
        AppStart.settle();
        double centreLat = mapView.getMapCenter().getLatitude();
        assertTrue("map centre " + centreLat, Math.abs(centreLat - 45.764) > 1e-4);

        ShareLocationTest.shareInto(screens[0], map, "Meet me here");

        assertTrue(AppStart.settleUntil(() -> !Messaging.storedFor(server, "acmecorp", "bob").isEmpty()));
        Messaging.Stored kept = Messaging.storedFor(server, "acmecorp", "bob").get(0);
        Matcher lat = Pattern.compile("\"LocationLat\":\"([-0-9.]+)\"").matcher(kept.body);
        assertTrue(kept.toString(), "location".equals(kept.header("MediaType")) && lat.find());
        assertEquals(kept.toString(), centreLat, Double.parseDouble(lat.group(1)), 1e-5);

        // The map opened again, dragged to a place, then panned only sideways (the latitude unchanged), the finger
        // resting before it lifts so the map does not fling on: the share hands back the panned centre, not the
        // place picked before the pan.
        LocationManager locations = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
        Activity again = ShareLocationTest.mapFrom(screens[0], new ArrayList<>(), locations.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        mapView = MessageSendTest.find(again, MapView.class);
        for (int dy : new int[] {-100, 0}) {
            AppStart.press(mapView);
            AppStart.drag(-100, dy, 5);
            AppStart.drag(0, 0, 10);
            AppStart.release();
            AppStart.settle();
        }
        double centreLon = mapView.getMapCenter().getLongitude();
        assertTrue("map centre " + centreLon, Math.abs(centreLon - 4.8357) > 1e-4);

        ShareLocationTest.shareInto(screens[0], again, "Now here");

        assertTrue(AppStart.settleUntil(() -> Messaging.storedFor(server, "acmecorp", "bob").size() == 2));
        kept = Messaging.storedFor(server, "acmecorp", "bob").get(1);
        Matcher lon = Pattern.compile("\"LocationLon\":\"([-0-9.]+)\"").matcher(kept.body);
        assertTrue(kept.toString(), "location".equals(kept.header("MediaType")) && lon.find());
        assertEquals(kept.toString(), centreLon, Double.parseDouble(lon.group(1)), 1e-5);
    }
}
