/*
 * Routes player callbacks, time-bar scrubbing and button clicks to a SmartMsPlaybackControlView.
 * Player callbacks only refresh parts of the view: navigation, time-bar mode, repeat button,
 * play/pause button or progress. Scrubbing runs in two steps: f cancels the pending hide and sets
 * scrubbing, then i clears it, seeks unless cancelled, and reschedules hiding. Clicks are matched
 * by identity against the view's buttons; with no player attached they only reschedule hiding.
 */
package app.player;

import android.view.View;

import com.google.android.exoplayer2.ui.I_2;
import com.dormeren.smartms.ui.view.video.SmartMsPlaybackControlView;

import s7.A_2;

import t6.H0;
import t6.q0_2;
import t6.r0_2;
import t6.s0_2;

public final class PlaybackControlListener implements q0_2, I_2, View.OnClickListener {
    public final SmartMsPlaybackControlView controlView;

    public PlaybackControlListener(SmartMsPlaybackControlView view) {
        this.controlView = view;
    }

    @Override
    public final void A(int reason) {
        SmartMsPlaybackControlView view = this.controlView;
        view.updateNavigation();
        view.updateTimeBarMode();
        view.updateProgress();
    }

    @Override
    public final void B(int reason, r0_2 oldPosition, r0_2 newPosition) {
        SmartMsPlaybackControlView view = this.controlView;
        view.updateNavigation();
        view.updateProgress();
    }

    @Override
    public final void G(int repeatMode) {
        SmartMsPlaybackControlView view = this.controlView;
        view.updateRepeatModeButton();
        view.updateNavigation();
    }

    @Override
    public final void b(long position) {
        SmartMsPlaybackControlView view = this.controlView;
        // Shows the position as formatted text only when a position view exists.
        if (view.getPositionView() != null) {
            view.getPositionView().setText(A_2.C(view.getFormatBuilder(), view.getFormatter(), position));
        }
    }

    @Override
    public final void f(long position) {
        SmartMsPlaybackControlView view = this.controlView;
        // Removing the pending hide keeps the controls up while scrubbing.
        view.removeCallbacks(view.getHideAction());
        view.setScrubbing(true);
    }

    @Override
    public final void i(long position, boolean canceled) {
        SmartMsPlaybackControlView view = this.controlView;
        view.setScrubbing(false);
        // A cancelled scrub or a missing player skips the seek; hiding is rescheduled either way.
        if (!canceled && view.getPlayer() != null) {
            H0 timeline = view.player.d1();
            int windowIndex = 0;
            // With a multi-window time bar the position spans all windows, so it is split into a
            // window index and an offset inside that window.
            if (view.multiWindowTimeBar && !timeline.q()) {
                // find the window that contains the scrubbed position
                int windowCount = timeline.p();
                while (true) {
                    // Example: durations 10000 and 20000, position 25000: the first pass subtracts
                    // 10000, leaving 15000 at index 1, which is below 20000, so window 1 is sought
                    // at 15000. A position past the last window is clamped to that window's
                    // duration.
                    long windowDuration = A_2.c0(timeline.n(windowIndex, view.window, 0L).n);
                    if (position < windowDuration) {
                        break;
                    } else if (windowIndex == windowCount - 1) {
                        position = windowDuration;
                        break;
                    } else {
                        position -= windowDuration;
                        windowIndex++;
                    }
                }
            } else {
                windowIndex = ((Am.b_2) view.player).R0();
            }
            view.seekTo(windowIndex, position);
        }
        // Restores the hide timer removed when scrubbing started.
        view.hideAfterTimeout();
    }

    @Override
    public final void m(int reason, boolean playWhenReady) {
        SmartMsPlaybackControlView view = this.controlView;
        view.updatePlayPauseButton();
        view.updateProgress();
    }

    @Override
    public final void onClick(View view) {
        SmartMsPlaybackControlView view2 = this.controlView;
        if (view2.getPlayer() != null) {
            if (view2.getNextButton() == view) {
                view2.next();
            } else if (view2.getPreviousButton() == view) {
                view2.previous();
            } else if (view2.getFastForwardButton() == view) {
                view2.fastForward();
            } else if (view2.getRewindButton() == view) {
                // Rewind needs a positive rewindMs, and the target is clamped at 0: rewinding 5000
                // from 3000 seeks to 0.
                if (view2.rewindMs > 0) {
                    long max = Math.max(view2.player.getCurrentPosition() - view2.rewindMs, 0L);
                    view2.seekTo(((Am.b_2) view2.player).R0(), max);
                }
            } else if (view2.getPlayButton() == view) {
                AttachmentQueryRunner attachmentQueryRunner = view2.controlDispatcher;
                s0_2 player = view2.player;
                ((downloads.MyRulesDownloadManager) attachmentQueryRunner).getClass();
                player.r0(true);
            } else if (view2.getPauseButton() == view) {
                AttachmentQueryRunner attachmentQueryRunner2 = view2.controlDispatcher;
                s0_2 player2 = view2.player;
                ((downloads.MyRulesDownloadManager) attachmentQueryRunner2).getClass();
                player2.r0(false);
            } else if (view2.getRepeatToggleButton() == view) {
                AttachmentQueryRunner attachmentQueryRunner3 = view2.controlDispatcher;
                s0_2 player3 = view2.player;
                int nextRepeatMode = s7.a_2.A(player3.q(), view2.repeatToggleModes);
                ((downloads.MyRulesDownloadManager) attachmentQueryRunner3).getClass();
                player3.o(nextRepeatMode);
            }
        }
        view2.hideAfterTimeout();
    }

    @Override
    public final void p(int playbackState) {
        SmartMsPlaybackControlView view = this.controlView;
        view.updatePlayPauseButton();
        view.updateProgress();
    }
}
