/*
 * Reacts to a MediaPlayer finishing preparation in one of two ways chosen by mode: mode 0 starts
 * playback at once and skips a null player, while any other mode only sets
 * ProbeSoundPlayer.isPlayerReady and logs a debug line.
 */
package app.util;

import android.media.MediaPlayer;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import sound.ProbeSoundPlayer;

public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final int mode;

    public PreparedListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        switch (mode) {
            case 0:
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                    return;
                }
                return;
            default:
                ProbeSoundPlayer.isPlayerReady = true;
                STWLoggerHelper.LOGGER.d(Pair.create("ProbeSoundPlayer", "preparePlayer"), "PROBE", "Player is ready");
        }
    }
}
