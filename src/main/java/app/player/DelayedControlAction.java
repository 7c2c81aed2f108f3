/*
 * Runnable that performs one of two deferred actions on a playback control view, chosen by the
 * action code given at construction.
 */
package app.player;

import com.dormeren.smartms.ui.view.video.SmartMsPlaybackControlView;

public final class DelayedControlAction implements Runnable {
    public final int action;
    public final SmartMsPlaybackControlView controlView;

    public DelayedControlAction(SmartMsPlaybackControlView view, int action) {
        this.action = action;
        this.controlView = view;
    }

    @Override
    public final void run() {
        switch (this.action) {
            // Code 0 refreshes progress; every other code hides the view.
            case 0:
                this.controlView.updateProgress();
                return;
            default:
                this.controlView.hide();
                return;
        }
    }
}
