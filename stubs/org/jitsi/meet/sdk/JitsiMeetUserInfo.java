package org.jitsi.meet.sdk;

import android.os.Bundle;

/**
 * Stand-in for the Jitsi Meet SDK's JitsiMeetUserInfo (org.jitsi.react:jitsi-meet-sdk, which no
 * registry serves here): the local user's name shown in the conference.
 */
public class JitsiMeetUserInfo {
    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    Bundle asBundle() {
        Bundle b = new Bundle();
        if (displayName != null) b.putString("displayName", displayName);
        return b;
    }
}
