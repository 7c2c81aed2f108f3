/*
 * Starts one alert phase once the player is prepared: plays the sound, restarts the repeating
 * vibration and schedules the SoundTask that ends the phase after alert_delay seconds.
 */
package alarm.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Pair;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.util.concurrent.TimeUnit;

public final class PositiveSecurityPreparedListener implements MediaPlayer.OnPreparedListener {
    public final PositiveSecurityAudioUtil audioUtil;
    public final Context context;
    public final int soundResId;

    public PositiveSecurityPreparedListener(final PositiveSecurityAudioUtil audioUtil, final Context context, final int soundResId) {
        this.audioUtil = audioUtil;
        this.context = context;
        this.soundResId = soundResId;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
        logger.d(Pair.create("PositiveSecurityAudioUtil", "startAlert"), "LONE_WORKER", "start Sound & Vibration");

        // A null player skips playback, but vibration and the stop timer still start.
        if (mp != null) {
            mp.start();
        }

        // start vibrator
        logger.i(Pair.create("PositiveSecurityAudioUtil", "startVibrator"), "LONE_WORKER", "---startVibrator");
        // Stops any vibration left from an earlier phase before the pattern starts again.
        if (audioUtil.vibrator != null) {
            audioUtil.vibrator.cancel();
            audioUtil.vibrator = null;
        }
        audioUtil.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Repeat index 0 loops the pattern until stopSound cancels it.
        long[] pattern = {0, 200, 500, 300, 500};
        audioUtil.vibrator.vibrate(pattern, 0);

        // Reuses a handler that already exists, so tasks stay on one main-looper handler.
        if (audioUtil.handler == null) {
            audioUtil.handler = new Handler(Looper.getMainLooper());
        }

        // stop the alert once the alert delay has passed
        audioUtil.stopTask = new SoundTask(audioUtil, context, soundResId, 0);
        audioUtil.handler.postDelayed(audioUtil.stopTask, TimeUnit.SECONDS.toMillis(context.getResources().getInteger(R.integer.alert_delay)));
    }
}
