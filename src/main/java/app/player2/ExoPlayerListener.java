/*
 * Keeps an ExoPlayerView's child views in step with player callbacks. Only four of the listener
 * methods have bodies; the rest are empty. A track change or the first rendered frame sets the
 * visibility of the view's field b. A video size change pushes a new aspect ratio into d and may
 * post m, and cues go straight to c. Every handler works through the playerView given at
 * construction.
 */
package app.player2;

import com.brentvatne.exoplayer.ExoPlayerView;
import com.google.android.exoplayer2.PlaybackException;

import java.util.List;

import tracks.TrackSelections;

import playback.PlayerEvents;
import playback.PlayerInstance;
import playback.PlayerListener;
import app.playback.PlaybackListener;
import playback.PositionInfo;

import video.VideoSurface;

public final class ExoPlayerListener implements PlaybackListener {

    public final ExoPlayerView playerView;

    public ExoPlayerListener(ExoPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public final void onParametersChanged(PlayerListener playerListener) {

    }

    @Override
    public final void onTracksChanged(PlayerEvents tracks) {
        // With no player in f, a track change leaves the view untouched.
        PlayerInstance player = this.playerView.f;
        ExoPlayerView playerView = this.playerView;
        if(player != null) {
            TrackSelections selections = player.getTrackSelections();

            int index;
            for(index = 0; index < selections.length; ++index) {
                // Returns as soon as any index whose track type is 2 has a non-null selection,
                // leaving visibility as it is; only when none has one does the line below run.
                if(player.getTrackType(index) == 2 && selections.selections[index] != null) {
                    return;
                }
            }
            // 4 and 0 are View.INVISIBLE and View.VISIBLE, so b is hidden when the view's l flag
            // is set and shown otherwise.
            playerView.b.setVisibility(playerView.l ? 4 : 0);
        }
    }

    @Override
    public final void onLoadingChanged(boolean loading) {

    }

    @Override
    public final void onStateChanged(int state) {

    }

    @Override
    public final void onModeChanged(int mode) {

    }

    @Override
    public final void onPlayingChanged(boolean playing) {

    }

    @Override
    public final void onReasonChanged(int reason) {

    }

    @Override
    public final void onFirstFrameRendered() {
        (playerView).b.setVisibility(4);
    }

    @Override
    public final void onVolumeChanged(int volume, boolean muted) {
    }

    @Override
    public final void onPositionDiscontinuity(int reason, PositionInfo oldPosition, PositionInfo newPosition) {
    }

    @Override
    public final void onVideoSizeChanged(VideoSurface surface) {
        // Read before the new ratio is stored, so it tells whether a ratio of 0 was in place
        // before this call.
        var aspectWasUnset = playerView.d.getAspectRatio() == 0.0F;

        // Width is scaled by the pixel width-to-height ratio before dividing: 1440 by 1080 with a
        // ratio of 4/3 gives 1920/1080, about 1.78. A zero height yields 1.0 instead of an
        // infinite or NaN ratio.
        var aspectRatio = surface.height == 0 ? 1.0F : (float)surface.width * surface.pixelWidthHeightRatio / (float)surface.height;

        (playerView).d.setAspectRatio(aspectRatio);
        if (aspectWasUnset) {
            // m is posted only on the change away from a zero ratio, not on every size change.
            playerView.post(playerView.m);
        }
    }

    @Override
    public final void onPlayerError(PlaybackException playbackException) {

    }

    @Override
    public final void onCues(List cues) {
        (playerView).c.setCues(cues);
    }
}
