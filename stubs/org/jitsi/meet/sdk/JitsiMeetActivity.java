package org.jitsi.meet.sdk;

import androidx.fragment.app.FragmentActivity;

/**
 * Stand-in for the Jitsi Meet SDK's JitsiMeetActivity (org.jitsi.react:jitsi-meet-sdk, which no
 * registry serves here): the SDK's conference screen; without the SDK it shows nothing.
 */
public class JitsiMeetActivity extends FragmentActivity {
}
