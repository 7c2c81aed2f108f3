/*
 * Session-state listener that drives a VideoStreamingHeaderBar through numbered streaming states
 * as a live-stream session moves along. Most callbacks cast the call to STWLiveStreamCall and pass
 * updateStreamingState a state code, a viewer count, the caller's video capture source and whether
 * the stream is forwarded. Dispatcher sessions are kept out of the in-call update; when they
 * start, they get state 2 plus a scheduled switch to state 3. When a session stops, the end-call
 * status from its VoipSessionItem is mapped to a header state, and a move to state 5 is then
 * scheduled whatever the outcome.
 */
package videostreaming2;

import android.content.Context;
import android.util.Pair;
import android.widget.Toast;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.call.SessionStateListener;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem;
import com.dormeren.smartms.lib.core.network.voip.STWLiveStreamCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.view.videostreaming.VideoStreamingHeaderBar;
import com.dormeren.smartms.voip.call.Participant;


public final class HeaderBarSessionListener implements SessionStateListener {
    public final VideoStreamingHeaderBar headerBar;

    public HeaderBarSessionListener(VideoStreamingHeaderBar videoStreamingHeaderBar) {
        this.headerBar = videoStreamingHeaderBar;
    }

    @Override
    public final void calling(STWVCall sTWVCall) {
        STWLoggerHelper.LOGGER.d(Pair.create("VideoStreamingHeaderBar", "initEvent"), "VIDEO_STREAMING",
                "calling event received");
        // The source defaults to 1 when no call is given, the same default onSessionStopped uses
        // for a null item. The null check must run before the cast.
        int callerVideoCaptureSource = sTWVCall != null ? ((STWLiveStreamCall) sTWVCall).getCallerVideoCaptureSource() : 1;
        // Only incoming calls update the header here, to state 2 with zero viewers; outgoing ones
        // wait for onSessionStarted.
        if (sTWVCall != null && !sTWVCall.isSessionOutgoing()) {
            STWLiveStreamCall sTWLiveStreamCall = (STWLiveStreamCall) sTWVCall;
            VideoStreamingHeaderBar videoStreamingHeaderBar = this.headerBar;
            videoStreamingHeaderBar.updateStreamingState(2, 0, callerVideoCaptureSource, VideoStreamingHeaderBar.isVideoStreamingForwarded(sTWLiveStreamCall));
        }
    }

    @Override
    public final void inCall(STWVCall sTWVCall) {
        STWLoggerHelper.LOGGER.d(Pair.create("VideoStreamingHeaderBar", "inCall"), "VIDEO_STREAMING",
                "inCall event received");
        STWLiveStreamCall sTWLiveStreamCall = (STWLiveStreamCall) sTWVCall;
        // Dispatcher sessions are skipped here; their move to state 3 comes from the
        // scheduleNextState call made in onSessionStarted.
        if (!sTWLiveStreamCall.isDispatcherSession()) {
            VideoStreamingHeaderBar videoStreamingHeaderBar = this.headerBar;
            boolean isVideoStreamingForwarded = VideoStreamingHeaderBar.isVideoStreamingForwarded(sTWLiveStreamCall);
            int callerVideoCaptureSource = sTWLiveStreamCall.getCallerVideoCaptureSource();
            videoStreamingHeaderBar.updateStreamingState(3, sTWLiveStreamCall.getStreamingViewerCount(), callerVideoCaptureSource, isVideoStreamingForwarded);
        }
    }

    @Override
    public final void onAllSessionsReconnecting() {
    }

    @Override
    public final void onAudioCaptureVolumeChanged(STWVCall sTWVCall) {
    }

    @Override
    public final void onAudioOutputChanged() {
    }

    @Override
    public final void onAudioPlayVolumeChanged(STWVCall sTWVCall) {
    }

    @Override
    public final void onQosChanged(STWVCall sTWVCall) {
    }

    @Override
    public final void onSessionAnsweredFromOtherDevice(String str) {
    }

    @Override
    public final void onSessionConnected(STWVCall sTWVCall) {
        STWLoggerHelper.LOGGER.d(Pair.create("VideoStreamingHeaderBar", "initEvent"), "VIDEO_STREAMING",
                "onSessionConnected event received");
        // Only sessions whose call status is 3 refresh the header to state 3 here; any other
        // status leaves it unchanged.
        if (sTWVCall.getCallStatus() == 3) {
            STWLiveStreamCall sTWLiveStreamCall = (STWLiveStreamCall) sTWVCall;
            VideoStreamingHeaderBar videoStreamingHeaderBar = this.headerBar;
            boolean isVideoStreamingForwarded = VideoStreamingHeaderBar.isVideoStreamingForwarded(sTWLiveStreamCall);
            int callerVideoCaptureSource = sTWLiveStreamCall.getCallerVideoCaptureSource();
            videoStreamingHeaderBar.updateStreamingState(3, sTWLiveStreamCall.getStreamingViewerCount(), callerVideoCaptureSource, isVideoStreamingForwarded);
        }
    }

    @Override
    public final void onSessionOnHold(STWVCall sTWVCall) {
        // Hold and resume are only logged, and the header keeps whatever state it had.
        STWLoggerHelper.LOGGER.d(Pair.create("VideoStreamingHeaderBar", "initEvent"), "VIDEO_STREAMING",
                "onSessionOnHold event received");
    }

    @Override
    public final void onSessionReconnecting(STWVCall sTWVCall) {
        STWLoggerHelper.LOGGER.d(Pair.create("VideoStreamingHeaderBar", "initEvent"), "VIDEO_STREAMING",
                "onSessionReconnecting event received");
        STWLiveStreamCall sTWLiveStreamCall = (STWLiveStreamCall) sTWVCall;
        VideoStreamingHeaderBar videoStreamingHeaderBar = this.headerBar;
        boolean isVideoStreamingForwarded = VideoStreamingHeaderBar.isVideoStreamingForwarded(sTWLiveStreamCall);
        int callerVideoCaptureSource = sTWLiveStreamCall.getCallerVideoCaptureSource();
        // State 6 keeps the current viewer count on screen, while every stopped state passes 0.
        videoStreamingHeaderBar.updateStreamingState(6, sTWLiveStreamCall.getStreamingViewerCount(), callerVideoCaptureSource, isVideoStreamingForwarded);
    }

    @Override
    public final void onSessionResumed(STWVCall sTWVCall) {
        STWLoggerHelper.LOGGER.d(Pair.create("VideoStreamingHeaderBar", "initEvent"), "VIDEO_STREAMING",
                "onSessionResumed event received");
    }

    @Override
    public final void onSessionStarted(STWVCall sTWVCall) {
        STWLoggerHelper.LOGGER.d(Pair.create("VideoStreamingHeaderBar", "initEvent"), "VIDEO_STREAMING",
                "onOutgoingSessionEstablished event received");
        // The cast comes before any dispatcher check, so every started session must be an
        // STWLiveStreamCall or this throws ClassCastException.
        STWLiveStreamCall sTWLiveStreamCall = (STWLiveStreamCall) sTWVCall;
        VideoStreamingHeaderBar videoStreamingHeaderBar = this.headerBar;
        boolean isVideoStreamingForwarded = VideoStreamingHeaderBar.isVideoStreamingForwarded(sTWLiveStreamCall);
        int callerVideoCaptureSource = sTWLiveStreamCall.getCallerVideoCaptureSource();
        // Dispatcher sessions show state 2 at once, have the bar schedule state 3 for this call,
        // and return before the participant count.
        if (sTWLiveStreamCall.isDispatcherSession()) {
            videoStreamingHeaderBar.updateStreamingState(2, 0, callerVideoCaptureSource, isVideoStreamingForwarded);
            videoStreamingHeaderBar.scheduleNextState(sTWLiveStreamCall, 3);
            return;
        }
        // Counts attending, on-hold and reconnecting participants (states 5, 6 and 7 numbered from 1). State 8 is shown only when there are none.
        int countParticipantByState = sTWVCall.getCountParticipantByState(Participant.State.ATTENDING) + sTWVCall.getCountParticipantByState(Participant.State.ATTENDING_ONHOLD) + sTWVCall.getCountParticipantByState(Participant.State.RECONNECTING);
        // A non-dispatcher session with at least one counted participant leaves the header
        // untouched here, so later callbacks decide its state.
        if (countParticipantByState == 0) {
            videoStreamingHeaderBar.updateStreamingState(8, ((STWLiveStreamCall) sTWVCall).getStreamingViewerCount(), callerVideoCaptureSource, isVideoStreamingForwarded);
        }
    }

    @Override
    public final void onSessionStopped(VoipSessionItem voipSessionItem) {
        VideoStreamingHeaderBar videoStreamingHeaderBar = this.headerBar;
        int endCallStatus;
        boolean forwarded;
        int videoCaptureSource;
        // A null item falls back to end status -1, not forwarded and source 1, which the chain
        // below turns into state 4.
        if (voipSessionItem != null) {
            endCallStatus = voipSessionItem.getEndCallStatus();
            forwarded = voipSessionItem.isForwarded();
            videoCaptureSource = voipSessionItem.getVideoCaptureSource();
            STWLoggerHelper.LOGGER.d(Pair.create("VideoStreamingHeaderBar", "onSessionStopped"), "VIDEO_STREAMING",
                    new StringBuilder().append(endCallStatus).append(" - clientReason = ").append(" - mCurrentSessionId = ")
                    .append(videoStreamingHeaderBar.getCurrentSessionId()).append(" - sessionIdentifier = ")
                    .append(voipSessionItem.getSessionId()).toString());
        } else {
            endCallStatus = -1;
            forwarded = false;
            videoCaptureSource = 1;
        }
        // End-call status maps to a header state, always with 0 viewers: -1 to 4, 9 to 10, 3 to 9,
        // 6 to 5, 2 to 11, 10 to 13 and 4 to 1. Any other status skips the update, so the bar
        // keeps its previous state until the scheduled change. For example, status 6 sends
        // updateStreamingState(5, 0, source, forwarded).
        if (endCallStatus == -1) {
            videoStreamingHeaderBar.updateStreamingState(4, 0, videoCaptureSource, forwarded);
        } else if (endCallStatus == 9) {
            videoStreamingHeaderBar.updateStreamingState(10, 0, videoCaptureSource, forwarded);
        } else if (endCallStatus == 3) {
            videoStreamingHeaderBar.updateStreamingState(9, 0, videoCaptureSource, forwarded);
        } else if (endCallStatus == 6) {
            videoStreamingHeaderBar.updateStreamingState(5, 0, videoCaptureSource, forwarded);
        } else if (endCallStatus == 2) {
            videoStreamingHeaderBar.updateStreamingState(11, 0, videoCaptureSource, forwarded);
        } else if (endCallStatus == 10) {
            videoStreamingHeaderBar.updateStreamingState(13, 0, videoCaptureSource, forwarded);
            // The maximum recipient count is cast to int and formatted into the string resource
            // shown in a long toast; duration 1 is Toast.LENGTH_LONG.
            int videoStreamingMaxRecipient = (int) STWCallManager.getInstance().getVideoStreamingMaxRecipient(videoStreamingHeaderBar.getContext());
            Context context = videoStreamingHeaderBar.getContext();
            Toast.makeText(context, context.getString(2132019340, String.valueOf(videoStreamingMaxRecipient)), 1).show();
        } else if (endCallStatus == 4) {
            videoStreamingHeaderBar.updateStreamingState(1, 0, videoCaptureSource, forwarded);
        }
        // This runs for every outcome, unmapped statuses included, and schedules state 5 with no
        // call attached.
        videoStreamingHeaderBar.scheduleNextState(null, 5);
    }

    @Override
    public final void onSessionStoppedToMerge(VoipSessionItem voipSessionItem) {
    }

    @Override
    public final void onVoipSessionClosed(VoipSessionItem voipSessionItem) {
    }
}
