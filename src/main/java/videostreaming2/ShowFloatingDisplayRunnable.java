/*
 * Runnable posted by FloatingPreviewSessionListener to make its floating preview visible, in one
 * of two ways chosen by the mode field. Mode 0 shows the preview with a
 * FloatingPreviewSurfaceCallback built from this runnable. Any other mode first checks the overlay
 * permission and, if it is granted, shows the preview with a callback that binds the call's
 * display to the preview's display.
 */
package videostreaming2;

import android.provider.Settings;

import app.callback.FloatingPreviewSurfaceCallback;

import com.dormeren.smartms.lib.core.network.voip.STWLiveStreamCall;

public final class ShowFloatingDisplayRunnable implements Runnable {
    public final int mode;
    /**
     * This holds the session listener, and the view itself is reached as preview.preview.
     */
    public final FloatingPreviewSessionListener preview;
    public final STWLiveStreamCall call;

    public ShowFloatingDisplayRunnable(FloatingPreviewSessionListener floatingPreviewSessionListener, STWLiveStreamCall sTWLiveStreamCall, int i) {
        this.mode = i;
        this.preview = floatingPreviewSessionListener;
        this.call = sTWLiveStreamCall;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.preview.preview.setViewVisibility(0, new FloatingPreviewSurfaceCallback(this));
                return;
            default:
                FloatingPreviewSessionListener floatingPreviewSessionListener = this.preview;
                if (Settings.canDrawOverlays(floatingPreviewSessionListener.preview.getContext())) {
                    // Incoming: the remote stream is shown on the floating surface once it is ready
                    // (an outgoing session renders its local preview there, mode 0).
                    final FloatingPreviewSessionListener listener = floatingPreviewSessionListener;
                    listener.preview.setViewVisibility(0, surfaceView -> this.call.setDisplay(listener.preview.getPreviewDisplay()));
                    return;
                }
                return;
        }
    }
}
