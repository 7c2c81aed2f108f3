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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.dormeren.smartms.geolocation.ui.activity.MapContainerActivity;
import com.dormeren.smartms.messaging.view.SendMessageContainerView;

import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.osmdroid.views.MapView;

import app.attachment5.AttachmentSelectorPopupWindow;
import app.geolocation.map.ChooseLocationFragment;
import standin.Messaging;

/**
 * A place picked on the map: in the map screen opened from Bob's conversation, the user drags the
 * OpenStreetMap away from the device's position and lifts the finger; the share button then hands
 * back the map's new centre, and Bob's kept message carries that place, not the device's position.
 */
public class MapPickLocationTest extends OnSignInScreen {

    @Test
    public void theDraggedMapCentreIsShared() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.764);
        here.setLongitude(4.8357);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Activity conversation = MessageAttachmentTest.conversationWithBob(trail);

        MessageSendTest.composer(conversation).attachIcon.performClick();
        AppStart.settle();
        ((AttachmentSelectorPopupWindow) MessageSendTest.field(MessageSendTest.find(conversation, SendMessageContainerView.class),
                "mAttachmentSelectorPopupWindow")).mapButton.performClick();
        AppStart.settle();
        AppStart.followStarted(trail);
        Activity map = trail.get(trail.size() - 1);
        assertEquals(MapContainerActivity.class, map.getClass());
        shadowOf(locations).simulateLocation(here);
        ChooseLocationFragment fragment = (ChooseLocationFragment) MessageSendTest.field(map, "mapFragment");
        View share = fragment.getMapUi().shareButton();
        assertTrue(AppStart.settleUntil(share::isEnabled));

        // The finger goes down on the map, drags it up and left, and is lifted.
        MapView mapView = MessageSendTest.find(map, MapView.class);
        float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 5; step++) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * step, MotionEvent.ACTION_MOVE, x - 20 * step, y - 20 * step, 0));
        }
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x - 100, y - 100, 0));
        AppStart.settle();
        double centreLat = mapView.getMapCenter().getLatitude();
        assertTrue("map centre " + centreLat, Math.abs(centreLat - 45.764) > 1e-4);

        share.performClick();
        AppStart.settle();
        shadowOf(conversation).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        AppStart.settle();
        MessageSendTest.send(conversation, "Meet me here");

        assertTrue(AppStart.settleUntil(() -> !Messaging.storedFor(server, "acmecorp", "bob").isEmpty()));
        Messaging.Stored kept = Messaging.storedFor(server, "acmecorp", "bob").get(0);
        assertTrue(kept.toString(), "location".equals(kept.header("MediaType")) && !kept.body.contains("\"LocationLat\":\"45.764\""));
        assertTrue(kept.toString(), kept.body.contains("\"LocationLat\":\"" + String.valueOf(centreLat).substring(0, 5)));
    }
}
