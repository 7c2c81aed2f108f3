package com.dormeren.smartms.lib.jitsi;

import android.app.Activity;

/**
 * Callback invoked when a user asks for joining an online meeting.
 */
public interface IMeetJoinRequestCallback {

    /**
     * Called when a user asks to join a meeting.
     *
     * @param url of the online meeting to join.
     * @param identity of the user joining the meeting
     * @param act the activity from which the meeting is joined
     */
    void onMeetJoinRequested(String url, String identity, Activity act);
}
