package app.player;

import android.graphics.Matrix;
import android.view.TextureView;

import com.google.android.exoplayer2.PlaybackException;
import com.dormeren.smartms.ui.view.video.SmartMsExoPlayerView;

import g7.j_2;

import java.util.List;

import q7.x_2;

import t6.J0_2;
import t6.MediaItem;
import t6.a0_2;
import t6.n0_2;
import t6.o0_2;
import t6.p0_2;
import t6.q0_2;
import t6.r0_2;
import t6.s0_2;

import t7.v_2;

/**
 * Forwards player events to the player view; callbacks with empty bodies are ignored.
 */
public final class PlayerViewListener implements q0_2, j_2 {
    public final SmartMsExoPlayerView playerView;

    public PlayerViewListener(SmartMsExoPlayerView view) {
        this.playerView = view;
    }

    @Override
    public final void A(int reason) {
    }

    @Override
    public final void B(int reason, r0_2 oldPosition, r0_2 newPosition) {
    }

    @Override
    public final void C(MediaItem mediaItem, int reason) {
    }

    @Override
    public final void D(x_2 parameters) {
    }

    @Override
    public final void E(v6.e_2 attributes) {
    }

    @Override
    public final void G(int repeatMode) {
    }

    @Override
    public final void H() {
        SmartMsExoPlayerView view = this.playerView;
        if (view.getShutterView() != null) {
            // Visibility 4 is View.INVISIBLE, which hides the shutter while keeping its layout
            // space.
            view.getShutterView().setVisibility(4);
        }
    }

    @Override
    public final void I(boolean enabled) {
    }

    @Override
    public final void J(int volume, boolean muted) {
    }

    @Override
    public final void N(J0_2 tracks) {
        // The tracks changed, so the artwork may need showing or hiding.
        this.playerView.updateArtwork();
    }

    @Override
    public final void O(int width, int height) {
    }

    @Override
    public final void S(PlaybackException error) {
    }

    @Override
    public final void V(boolean enabled) {
    }

    @Override
    public final void a(g7.c_2 cueGroup) {
        SmartMsExoPlayerView view = this.playerView;
        if (view.getSubtitleView() != null) {
            // Nothing is shown when the view has no subtitle view.
            view.getSubtitleView().setCues(cueGroup.a);
        }
    }

    @Override
    public final void c(List cues) {
    }

    @Override
    public final void d(int state) {
    }

    @Override
    public final void e(o0_2 parameters) {
    }

    @Override
    public final void g(boolean loading) {
    }

    @Override
    public final void h(PlaybackException error) {
    }

    @Override
    public final void m(int reason, boolean playWhenReady) {
        // Both play-when-ready and playback-state changes may need the controller shown.
        this.playerView.maybeShowController(false);
    }

    @Override
    public final void n(float volume) {
    }

    @Override
    public final void p(int playbackState) {
        this.playerView.maybeShowController(false);
    }

    @Override
    public final void r(a0_2 metadata) {
    }

    @Override
    public final void s(N6.c_2 metadata) {
    }

    @Override
    public final void u(boolean playing) {
    }

    @Override
    public final void v(s0_2 player, p0_2 events) {
    }

    @Override
    public final void w(n0_2 commands) {
    }

    @Override
    public final void y(v_2 videoSize) {
        SmartMsExoPlayerView view = this.playerView;
        float ratio;
        if (view.getContentFrame() != null) {
            // Surface views, and texture views with no rotation, only need the frame's aspect
            // ratio.
            if (view.getSurfaceView() == null || !view.getSurfaceView().getClass().equals(TextureView.class) || videoSize.c == 0) {
                int videoHeight = videoSize.b;
                // Width times pixel ratio over height; for example 1920 by 1080 at ratio 1 gives
                // about 1.78. A zero height falls back to 1 to avoid dividing by zero.
                ratio = videoHeight == 0 ? 1.0f : (float) ((((double) videoSize.a) * videoSize.d) / ((double) videoHeight));
                view.getContentFrame().setAspectRatio(ratio);
                return;
            }
            // a texture view does not apply the rotation itself, so rotate and rescale it here
            int width = view.getWidth();
            int height = view.getHeight();
            double viewWidth = (double) width;
            double viewHeight = (double) height;
            Matrix matrix = new Matrix();
            int rotation = videoSize.c;
            matrix.postRotate((float) rotation, (float) (viewWidth / 2.0d), (float) (viewHeight / 2.0d));
            // At 90 or 270 degrees the sides swap, so x is scaled by width over height and y by
            // height over width. For a 1000 by 500 view that is 2 and 0.5.
            if (rotation == 90 || rotation == 270) {
                double scale = viewHeight / viewWidth;
                ratio = (float) (1.0d / scale);
                float scaleY = (float) scale;
                matrix.postScale(ratio, scaleY, (float) (viewWidth / 2.0d), (float) (viewHeight / 2.0d));
            }
            TextureView textureView = (TextureView) view.getSurfaceView();
            textureView.setTransform(matrix);
        }
    }
}
