/*
 * MediaPlayer error handler whose behaviour is fixed by kind: 0 leaves the error unhandled, 1
 * delegates to STWMediaPlayer.handleError, and any other value tears the player down.
 */
package app.camera;

import android.media.MediaPlayer;

import com.dormeren.smartms.lib.core.data.item.STWMediaPlayer;
import com.dormeren.smartms.lib.pelvara.internal.presentation.SWPreviewActivity;

public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    public final int kind;

    public PlayerErrorListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        switch (this.kind) {
            case 0:
                int i3 = SWPreviewActivity.DEFAULT_STATE;
                // Returning false reports the error to MediaPlayer as not handled.
                return false;
            case 1:
                return STWMediaPlayer.handleError(mediaPlayer, i, i2);
            default:
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {
                    // stop is not valid in the error state; reset below still applies.
                }
                // Reset followed by release frees the player, so it cannot be used again after
                // this handler returns true.
                mediaPlayer.reset();
                mediaPlayer.release();
                return true;
        }
    }
}
