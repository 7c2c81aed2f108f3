/*
 * Participant-event listener for a VideoStreamingHeaderBar. Every callback except
 * onParticipantInvited writes a debug log line under the VIDEO_STREAMING tag. The joined, left and
 * refused callbacks also push the call's current streaming viewer count to the header bar.
 * Connected, on-hold, reached, reconnecting and resumed events are only logged.
 */
package videostreaming2;

import android.util.Pair;
import android.util.SparseArray;

import com.dormeren.smartms.lib.core.api.call.SessionParticipantEventListener;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.network.voip.STWLiveStreamCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.view.videostreaming.VideoStreamingHeaderBar;

public final class HeaderBarParticipantListener implements SessionParticipantEventListener {
    public final VideoStreamingHeaderBar headerBar;

    public HeaderBarParticipantListener(VideoStreamingHeaderBar videoStreamingHeaderBar) {
        this.headerBar = videoStreamingHeaderBar;
    }

    @Override
    public final void onParticipantConnected(STWVCall sTWVCall, String str, int i) {
        STWLoggerHelper.LOGGER.d(Pair.create("VideoStreamingHeaderBar", "initEvent"), "VIDEO_STREAMING",
                "onParticipantConnected event received");
    }

    @Override
    public final void onParticipantInvited(String str, SparseArray sparseArray, STWVCall sTWVCall) {
    }

    @Override
    public final void onParticipantJoined(STWVCall sTWVCall, String str, int i) {
        STWLoggerHelper.LOGGER.d(Pair.create("VideoStreamingHeaderBar", "initEvent"), "VIDEO_STREAMING",
                "onParticipantJoined event received");
        // The header gets the call's own count each time, not a running tally, so repeated or
        // missed events do not pile up in it. The cast needs an STWLiveStreamCall; any other
        // STWVCall subtype throws ClassCastException here.
        this.headerBar.updateViewerCount(((STWLiveStreamCall) sTWVCall).getStreamingViewerCount());
    }

    @Override
    public final void onParticipantLeft(STWVCall sTWVCall, String str, int i) {
        STWLoggerHelper.LOGGER.d(Pair.create("VideoStreamingHeaderBar", "initEvent"), "VIDEO_STREAMING",
                "onParticipantLeft event received");
        // This is the same refresh as on join: after a departure, the header shows whatever count
        // the call reports at that moment.
        this.headerBar.updateViewerCount(((STWLiveStreamCall) sTWVCall).getStreamingViewerCount());
    }

    @Override
    public final void onParticipantOnHold(STWVCall sTWVCall, String str, int i) {
        STWLoggerHelper.LOGGER.d(Pair.create("VideoStreamingHeaderBar", "initEvent"), "VIDEO_STREAMING",
                "onParticipantOnHold event received");
    }

    @Override
    public final void onParticipantReached(STWVCall sTWVCall) {
        STWLoggerHelper.LOGGER.d(Pair.create("VideoStreamingHeaderBar", "initEvent"), "VIDEO_STREAMING",
                "onParticipantReached event received");
    }

    @Override
    public final void onParticipantReconnecting(STWVCall sTWVCall, String str, int i) {
        STWLoggerHelper.LOGGER.d(Pair.create("VideoStreamingHeaderBar", "initEvent"), "VIDEO_STREAMING",
                "onParticipantReconnecting event received");
    }

    @Override
    public final void onParticipantRefused(STWVCall sTWVCall, String str, int i, int i2) {
        STWLoggerHelper.LOGGER.d(Pair.create("VideoStreamingHeaderBar", "initEvent"), "VIDEO_STREAMING",
                "onParticipantRefused event received");
        // A refusal also refreshes the count; the extra int argument is not used.
        this.headerBar.updateViewerCount(((STWLiveStreamCall) sTWVCall).getStreamingViewerCount());
    }

    @Override
    public final void onParticipantResumed(STWVCall sTWVCall, String str, int i) {
        STWLoggerHelper.LOGGER.d(Pair.create("VideoStreamingHeaderBar", "initEvent"), "VIDEO_STREAMING",
                "onParticipantResumed event received");
    }
}
