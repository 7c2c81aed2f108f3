package com.dormeren.smartms.lib.jitsi;

import com.dormeren.smartms.lib.jitsi.data.JitsiErrorDialogContent;

/**
 * Callback of the Jitsi library on the progress of a meeting URL request: told whether the meeting
 * could be launched.
 */
public interface JitsiMarker {
    void jitsiUrlRequestSucceeded();

    void jitsiUrlRequestFailed(JitsiErrorDialogContent jitsiErrorDialogContent);
}
