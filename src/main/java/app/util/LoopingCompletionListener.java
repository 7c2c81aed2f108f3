/*
 * Replays a finished MediaPlayer from the start until it has played loopCount times in all: with
 * loopCount 3, the first two completions restart it and the third stops, while loopCount 1 or less
 * never restarts.
 */
package app.util;

import android.media.MediaPlayer;

public final class LoopingCompletionListener implements MediaPlayer.OnCompletionListener {
    public final int loopCount;
    public int playCount;

    public LoopingCompletionListener(int loopCount) {
        this.loopCount = loopCount;
        this.playCount = 0;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        if (mediaPlayer == null) {
            return;
        }
        if (this.playCount < this.loopCount - 1) {
            this.playCount++;
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
    }
}
