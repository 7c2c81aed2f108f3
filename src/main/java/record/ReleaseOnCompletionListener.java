/*
 * Releases a MediaPlayer as soon as its playback completes; a released player cannot be used
 * again.
 */
package record;

import android.media.MediaPlayer;

public final class ReleaseOnCompletionListener implements MediaPlayer.OnCompletionListener {

    @Override
    public final void onCompletion(MediaPlayer player) {
        player.release();
    }
}
