package org.jitsi.meet.sdk;

import android.content.Intent;

/**
 * Stand-in for the Jitsi Meet SDK's BroadcastIntentHelper (org.jitsi.react:jitsi-meet-sdk, which
 * no registry serves here): builds the local broadcast that asks the SDK to leave the conference.
 */
public class BroadcastIntentHelper {
    public static Intent buildHangUpIntent() {
        return new Intent("org.jitsi.meet.HANG_UP");
    }
}
