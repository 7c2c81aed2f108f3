/*
 * Runs a lone-worker alert as alternating phases of looping sound plus vibration and silent gaps,
 * using one MediaPlayer, a main-looper Handler and SoundTask runnables. playSound prepares the
 * player, and PositiveSecurityPreparedListener starts it and schedules a stop after alert_delay
 * seconds. stopSound silences it and, unless closingAlert is true, schedules a replay after
 * cancel_delay seconds. A closing stop ends the cycle and releases the player.
 */
package alarm.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Pair;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.util.concurrent.TimeUnit;

public final class PositiveSecurityAudioUtil {

    /**
     * Created lazily on first use.
     */
    public static PositiveSecurityAudioUtil instance;
    /**
     * Held by playSound and stopSound; the prepared listener also sets handler, vibrator and
     * stopTask.
     */
    public final Object lock = new Object();
    public MediaPlayer mediaPlayer;
    /**
     * Main-looper handler that holds the pending SoundTask.
     */
    public Handler handler;
    public Vibrator vibrator;
    /**
     * The most recently scheduled SoundTask, whether it stops or replays.
     */
    public Runnable stopTask;

    public static PositiveSecurityAudioUtil getInstance() {
        if (instance == null) {
            instance = new PositiveSecurityAudioUtil();
        }
        return instance;
    }

    /**
     * Creates and sources a player only when none exists, so a replay after a non-closing stop
     * reuses the stopped player. Calling prepare() again is what returns a stopped MediaPlayer to
     * a playable state.
     */
    public void playSound(final int soundResId, final Context context) {
        synchronized (lock) {
            STWLoggerHelper.LOGGER.d(Pair.create("PositiveSecurityAudioUtil", "playSound"), "LONE_WORKER", "playSound with idSound : " + soundResId);
            try {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    AssetFileDescriptor descriptor = context.getResources().openRawResourceFd(soundResId);
                    if (descriptor != null) {
                        mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                        descriptor.close();
                        // The notification stream's volume applies. Looping keeps the sound going
                        // until the scheduled stop.
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                        mediaPlayer.setLooping(true);
                    }else{
                        // With no descriptor, nothing is prepared or started.
                        return;
                    }
                }
                mediaPlayer.setOnPreparedListener(new PositiveSecurityPreparedListener(this, context, soundResId));
                mediaPlayer.prepare();

            } catch (Exception e) {
                STWLoggerHelper.LOGGER.d(Pair.create("PositiveSecurityAudioUtil", "playSound"), "LONE_WORKER", "playSound failed with idSound : " + soundResId + " : " + e);
                // Releasing and clearing the player lets the next playSound build a fresh one.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }

        }
    }

    /**
     * First cancels any pending task, so an earlier stop or replay cannot fire. Then it stops the
     * player without releasing it and cancels vibration. A non-closing stop schedules the next
     * phase; a closing stop releases the player.
     */
    public void stopSound(final Context context, final int soundResId, final boolean closingAlert) {
        synchronized (lock) {
            STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
            logger.d(Pair.create("PositiveSecurityAudioUtil", "stopSound"), "LONE_WORKER", "stop sound with closingAlert : " + closingAlert + " and idSound : " + soundResId);

            // stop current runnable
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                // Because handler is cleared here, the check below always creates a new
                // main-looper Handler.
                handler = null;
            }

            // stop player
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            }

            // stop vibrator
            logger.i(Pair.create("PositiveSecurityAudioUtil", "stopVibrator"), "LONE_WORKER", "---stopVibrator");
            if (vibrator != null) vibrator.cancel();

            if (!closingAlert) {
                // reset current runnable with restart alert sound & play delay
                stopTask = new SoundTask(this, context, soundResId, 1);

                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
                
                // cancel_delay is read in seconds; a value of 5 would post the replay 5000 ms
                // later.
                handler.postDelayed(stopTask, TimeUnit.SECONDS.toMillis(context.getResources().getInteger(R.integer.cancel_delay)));
            } else {
                // release the media player
                if (mediaPlayer != null) {
                    // After a closing stop, the next playSound builds a new player.
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        }
    }
}
