/*
 * Session-state listener that shows and hides a FloatingCameraPreview as calls change state. Only
 * sessions whose call type is 3 show the preview. Incoming ones do so on inCall and outgoing ones
 * on onSessionStarted, each by posting a ShowFloatingDisplayRunnable to the main thread with mode
 * 1 or mode 0. Reconnection and stop both call setViewVisibility(4, null) on the preview, and
 * every other callback is empty.
 */
package videostreaming2;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.call.SessionStateListener;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem;
import com.dormeren.smartms.lib.core.network.voip.STWLiveStreamCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.view.videostreaming.FloatingCameraPreview;

import app.concurrent.MainThreadExecutor;

public final class FloatingPreviewSessionListener implements SessionStateListener {
    public final FloatingCameraPreview preview;

    public FloatingPreviewSessionListener(FloatingCameraPreview floatingCameraPreview) {
        this.preview = floatingCameraPreview;
    }

    @Override
    public final void calling(STWVCall sTWVCall) {
    }

    @Override
    public final void inCall(STWVCall sTWVCall) {
        // This path is for incoming sessions only, and outgoing ones take onSessionStarted, so
        // each session reaches one of the two paths. The cast below is reached only after the
        // type-3 check.
        if (!sTWVCall.isSessionOutgoing() && 3 == sTWVCall.getCurrentCallType()) {
            STWLoggerHelper.LOGGER.d(Pair.create("FloatingCameraPreview", "showFloatingVideoDisplay"),
                    "VIDEO_STREAMING", "show FloatingVideo Display ");
            STWLiveStreamCall sTWLiveStreamCall = (STWLiveStreamCall) sTWVCall;
            // Posting hands the view work to MainThreadExecutor, so it runs there after this
            // callback returns. Mode 1 selects the path that checks the overlay permission.
            MainThreadExecutor.post(new ShowFloatingDisplayRunnable(this, sTWLiveStreamCall, 1));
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
    }

    @Override
    public final void onSessionOnHold(STWVCall sTWVCall) {
    }

    @Override
    public final void onSessionReconnecting(STWVCall sTWVCall) {
        // This is the same call as in onSessionStopped, with a null callback in place of the
        // callbacks the show paths pass.
        this.preview.setViewVisibility(4, null);
    }

    @Override
    public final void onSessionResumed(STWVCall sTWVCall) {
    }

    @Override
    public final void onSessionStarted(STWVCall sTWVCall) {
        if (sTWVCall.isSessionOutgoing() && 3 == sTWVCall.getCurrentCallType()) {
            STWLoggerHelper.LOGGER.d(Pair.create("FloatingCameraPreview", "showFloatingVideoDisplay"),
                    "VIDEO_STREAMING", "show FloatingVideo Display ");
            STWLiveStreamCall sTWLiveStreamCall = (STWLiveStreamCall) sTWVCall;
            // Mode 0 shows the preview with a FloatingPreviewSurfaceCallback and, unlike mode 1,
            // has no overlay-permission check.
            MainThreadExecutor.post(new ShowFloatingDisplayRunnable(this, sTWLiveStreamCall, 0));
        }
    }

    @Override
    public final void onSessionStopped(VoipSessionItem voipSessionItem) {
        this.preview.setViewVisibility(4, null);
    }

    @Override
    public final void onSessionStoppedToMerge(VoipSessionItem voipSessionItem) {
    }

    @Override
    public final void onVoipSessionClosed(VoipSessionItem voipSessionItem) {
    }
}
