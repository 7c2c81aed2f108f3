/*
 * Reacts to ExoPlayer events for a SmartMsExoPlayerView; most callbacks are empty. The ones with
 * bodies hide the shutter once the first frame is rendered, refresh artwork when tracks change,
 * push cue groups to the subtitle view, ask the view whether to show its controller on
 * play-when-ready or playback-state changes, and size the content frame to the video. Only the
 * CueGroup overload of onCues does work; the List overload is empty.
 */
package app.player;

import android.graphics.Matrix;
import android.view.TextureView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.video.VideoSize;
import com.dormeren.smartms.ui.view.video.SmartMsExoPlayerView;

import java.util.List;


public final class PlayerViewListener implements Player.Listener {
    public final SmartMsExoPlayerView playerView;

    public PlayerViewListener(SmartMsExoPlayerView view) {
        this.playerView = view;
    }

    @Override
    public final void onPlaybackSuppressionReasonChanged(int reason) {
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    }

    @Override
    public final void onMediaItemTransition(MediaItem mediaItem, int reason) {
    }

    @Override
    public final void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
    }

    @Override
    public final void onAudioAttributesChanged(AudioAttributes attributes) {
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public final void onRenderedFirstFrame() {
        SmartMsExoPlayerView view = this.playerView;
        if (view.getShutterView() != null) {
            // 4 is View.INVISIBLE: the shutter stops covering the surface yet keeps its layout
            // space.
            view.getShutterView().setVisibility(4);
        }
    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean enabled) {
    }

    @Override
    public final void onDeviceVolumeChanged(int volume, boolean muted) {
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
        this.playerView.updateArtwork();
    }

    @Override
    public final void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public final void onPlayerErrorChanged(PlaybackException error) {
    }

    @Override
    public final void onSkipSilenceEnabledChanged(boolean enabled) {
    }

    @Override
    public final void onCues(CueGroup cueGroup) {
        SmartMsExoPlayerView view = this.playerView;
        // Cues reach the subtitle view only when the view has one; otherwise they are dropped.
        if (view.getSubtitleView() != null) {
            view.getSubtitleView().setCues(cueGroup.cues);
        }
    }

    @Override
    public final void onCues(List<Cue> cues) {
    }

    @Override
    public final void onAudioSessionIdChanged(int state) {
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters parameters) {
    }

    @Override
    public final void onIsLoadingChanged(boolean loading) {
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        // Both play-when-ready and playback-state changes pass false to maybeShowController.
        this.playerView.maybeShowController(false);
    }

    @Override
    public final void onVolumeChanged(float volume) {
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        this.playerView.maybeShowController(false);
    }

    @Override
    public final void onMediaMetadataChanged(MediaMetadata metadata) {
    }

    @Override
    public final void onMetadata(Metadata metadata) {
    }

    @Override
    public final void onIsPlayingChanged(boolean playing) {
    }

    @Override
    public final void onEvents(Player player, Player.Events events) {
    }

    @Override
    public final void onAvailableCommandsChanged(Player.Commands commands) {
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
        SmartMsExoPlayerView view = this.playerView;
        float ratio;
        if (view.getContentFrame() != null) {
            // The plain aspect-ratio path is taken unless the surface is exactly a TextureView (a
            // subclass does not match) and the rotation is nonzero.
            if (view.getSurfaceView() == null || !view.getSurfaceView().getClass().equals(TextureView.class) || videoSize.unappliedRotationDegrees == 0) {
                int videoHeight = videoSize.height;
                // Width is scaled by the pixel aspect ratio; for example 1280x720 with ratio 1.0
                // gives 1.777..., and a zero height falls back to 1.
                ratio = videoHeight == 0 ? 1.0f : (float) ((((double) videoSize.width) * videoSize.pixelWidthHeightRatio) / ((double) videoHeight));
                view.getContentFrame().setAspectRatio(ratio);
                return;
            }
            // a texture view does not apply the rotation itself, so rotate and rescale it here
            int width = view.getWidth();
            int height = view.getHeight();
            double viewWidth = (double) width;
            double viewHeight = (double) height;
            Matrix matrix = new Matrix();
            int rotation = videoSize.unappliedRotationDegrees;
            // Rotation pivots on the view centre, so the content stays centred.
            matrix.postRotate((float) rotation, (float) (viewWidth / 2.0d), (float) (viewHeight / 2.0d));
            // At 90 or 270 the rotated content's sides swap, so it is stretched by width/height
            // along x and height/width along y; for example a 1000x500 view gets scale 0.5, x
            // factor 2 and y factor 0.5.
            if (rotation == 90 || rotation == 270) {
                double scale = viewHeight / viewWidth;
                ratio = (float) (1.0d / scale);
                float scaleY = (float) scale;
                matrix.postScale(ratio, scaleY, (float) (viewWidth / 2.0d), (float) (viewHeight / 2.0d));
            }
            TextureView textureView = (TextureView) view.getSurfaceView();
            // The texture view applies this matrix when drawing, replacing any earlier transform.
            textureView.setTransform(matrix);
            // The frame's aspect ratio follows the rotated video, so the sides swap at 90 or 270.
            float videoRatio = (videoSize.height == 0 || videoSize.width == 0) ? 1.0f : (float) ((((double) videoSize.width) * videoSize.pixelWidthHeightRatio) / ((double) videoSize.height));
            if (rotation == 90 || rotation == 270) {
                // Example: 1920x1080 rotated 90 gives 1.777..., inverted to 0.5625.
                videoRatio = 1.0f / videoRatio;
            }
            view.getContentFrame().setAspectRatio(videoRatio);
        }
    }
}
