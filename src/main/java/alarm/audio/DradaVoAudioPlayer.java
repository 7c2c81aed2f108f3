/*
 * Plays one alarm sound at a time through a single shared MediaPlayer guarded by lock, and can
 * push the music stream to maximum while the phone's channel calls are on hold. playSound releases
 * any earlier player, sets audio attributes by resource and prepares the new one;
 * DradaVoPreparedListener then starts it or holds it back while a VoIP call exists. pauseSound and
 * resumeSound switch the paused flag, and pausing puts back any volume saved by the forcing step.
 * stopSound releases the player, cancels the pending recheck and forced-volume tasks, stops
 * vibration and resumes the held channels. savedVolume (-1 when nothing is saved) and
 * channelIdsOnHold carry state between these calls.
 */
package alarm.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Pair;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.SmartMsSDK;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;
import com.dormeren.smartms.lib.core.api_ktx.valviro.STWValviRoApi;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DradaVoAudioPlayer {

    /**
     * Created lazily by getInstance.
     */
    public static DradaVoAudioPlayer instance;
    /**
     * Guards mediaPlayer, paused and handler in playSound, pauseSound, resumeSound and stopSound.
     */
    public final Object lock = new Object();
    /**
     * True when playback was paused by pauseSound or held back by DradaVoPreparedListener during a
     * VoIP call; resumeSound restarts the player only while it is set.
     */
    public boolean paused = false;
    public MediaPlayer mediaPlayer;
    public AudioManager audioManager;
    /**
     * Set by DradaVoPreparedListener for its one-second VoIP recheck; playSound and stopSound
     * remove its tasks and clear it.
     */
    public Handler handler = null;
    /**
     * Music stream level from before it was forced to maximum, or -1 when no level is saved.
     */
    public int savedVolume = -1;
    /**
     * Session ids of the channel calls put on hold by holdChannelsAndForceAudio; null when none
     * are recorded.
     */
    public ArrayList<String> channelIdsOnHold = null;
    /**
     * Keeps the handler of the delayed max-volume task so stopSound can cancel that task.
     */
    private Handler forcedVolumeHandler = null;

    /**
     * Creation is synchronized on the class, so concurrent first callers share one instance; every
     * construction also adds another call-event subscription.
     */
    public static DradaVoAudioPlayer getInstance() {
        synchronized (DradaVoAudioPlayer.class) {
            if (instance == null) {
                instance = new DradaVoAudioPlayer();
            }
        }
        return instance;
    }

    /**
     * Undoes the forcing step only when a level was saved. Resetting savedVolume to -1 makes a
     * second call a no-op.
     */
    public void backToOriginalVolumeLevel() {
        STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
        logger.i(Pair.create("DradaVoAudioUtil", "backToOriginalVolumeLevel"), "DradaVoAudio", "Back to original volume level");
        if (audioManager != null && savedVolume != -1) {
            logger.d(Pair.create("DradaVoAudioUtil", "backToOriginalVolumeLevel"), "DradaVoAudio",
                    "Back to original volume level = " + savedVolume + "& mAudioManager = " + audioManager);
            // Restore the saved volume
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            savedVolume = -1;
        }
    }

    /**
     * Registers a dispatcher for both the plain and the merged incoming-call events, so either one
     * reaches this player.
     */
    public DradaVoAudioPlayer() {
        STWCallApi.INSTANCE.subscribeFor(new String[]{"incoming.call.received", "incoming_merged.call.received"},
                new ActionDispatcher(this, 0));
    }

    /**
     * Does nothing unless the ValviRo force-alarm setting is on. Otherwise it holds every channel
     * call, keeping its id for resumeChannelsOnHold, and one second later raises STREAM_MUSIC to
     * its maximum. Example: at level 7 of 15, savedVolume becomes 7 and the stream goes to 15. At
     * 15 of 15 nothing is saved, so backToOriginalVolumeLevel later changes nothing.
     */
    public void holdChannelsAndForceAudio() {
        if (STWValviRoApi.INSTANCE.isForceAlarmAudioForValviRo(MainApplication.getContext())) {
            // Replaces any list from an earlier alarm.
            channelIdsOnHold = new ArrayList<>();
            List<STWPTTCall> sessionToBeHold = (List) STWCallApi.INSTANCE.getAllChannelCalls();
            for (STWPTTCall call : sessionToBeHold) {
                channelIdsOnHold.add(call.getSessionIdentifier());
                call.putOnHold();
            }
            STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
            logger.d(Pair.create("DradaVoAudioUtil", "putChannelsOnHold"), "DradaVoAudio", "size of channelIdsTobeHold =  " + channelIdsOnHold.size());
            logger.i(Pair.create("DradaVoAudioUtil", "forceAudioToMaximum"), "DradaVoAudio", "Force Alert's Audio To Maximum is enabled for lone worker feature");
            // Kept in the field because backToOriginalVolumeLevel uses the same manager later.
            audioManager = (AudioManager) MainApplication.getContext().getSystemService(Context.AUDIO_SERVICE);

            // The volume change waits one second; if the sound stops sooner, stopSound cancels
            // the delayed task.
            Handler handlerForced = new Handler();
            forcedVolumeHandler = handlerForced;
            handlerForced.postDelayed(() -> {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, 0);
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                    // The level is saved before the change so pauseSound can restore it.
                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    int volumeLevel = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    logger.i(Pair.create("DradaVoAudioUtil", "forceAudioToMaximum"), "DradaVoAudio", "Force AlarmAudio streamVolume to Max (" + volumeLevel + ")");
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel, 0);
                }
            }, TimeUnit.SECONDS.toMillis(1));
        }

    }

    /**
     * Acts only while the player is actually playing. A player held back for a VoIP call is not
     * playing, and its paused flag is already true. The volume is restored before pausing so the
     * call is not heard at the forced maximum.
     */
    public void pauseSound() {
        STWLoggerHelper.LOGGER.i(Pair.create("DradaVoAudioUtil", "pauseSound"), "DradaVoAudio", "---pauseSound");
        synchronized (lock) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    backToOriginalVolumeLevel();
                    mediaPlayer.pause();
                    paused = true;
                }
            }
        }
    }

    /**
     * Runs for each incoming call event this player subscribes for (ActionDispatcher kind 0): the
     * man-down sound is paused while the call rings, as VoipSessionListener does for any calling
     * session, which resumes it once no VoIP call remains.
     */
    public void handleIncomingCall() {
        pauseSound();
    }

    /**
     * The inverse of pauseSound: a sound paused there (for a VoIP call) plays on from where it was.
     */
    public void resumeSound() {
        STWLoggerHelper.LOGGER.i(Pair.create("DradaVoAudioUtil", "resumeSound"), "DradaVoAudio", "---resumeSound");
        synchronized (lock) {
            // Because the prepared listener sets paused without starting, this start() is also
            // what first plays a sound that was held back for a VoIP call.
            if (mediaPlayer != null && paused) {
                mediaPlayer.start();
                paused = false;
            }
        }
    }

    /**
     * Returns without playing while the application is not active. Otherwise it reads the force
     * setting and plays without vibration.
     */
    public void playSound(final Context context, final int soundResId, final boolean isLooping) {
        if (!SmartMsSDK.getInstance().isApplicationActive()) {
            return;
        }
        boolean forceAlarmAudio = STWValviRoApi.INSTANCE.isForceAlarmAudioForValviRo(context);

        playSound(context, soundResId, isLooping, false, forceAlarmAudio);
    }

    /**
     * Under the lock it tears down any earlier player and its pending recheck, can start
     * vibration, then builds, configures and prepares a new player for the raw resource. When
     * openRawResourceFd returns null, the new player stays in the field with no source and nothing
     * plays.
     */
    public void playSound(final Context context, final int soundResId, final boolean isLooping, boolean withVibration, final boolean forceAlarmAudio) {
        STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
        logger.d(Pair.create("DradaVoAudioUtil", "playSound"), "DradaVoAudio", "playSound with resId = " + soundResId + " - isLooping = " + isLooping);
        synchronized (lock) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // release the media player
                mediaPlayer.release();
                mediaPlayer = null;
                // Cleared so a pause of the replaced sound does not carry over to the new one.
                paused = false;
                if (handler != null) {
                    // Drops the VoIP recheck that was scheduled for the released player.
                    handler.removeCallbacksAndMessages(null);
                    handler = null;
                }
            }

            if (withVibration) {
                // start the vibrator
                Vibrator vibrator;
                // Off 0 ms, on 200, off 500, on 300, off 500. Repeat index 0 loops the whole
                // pattern until stopSound cancels the vibrator.
                long[] pattern = {0, 200, 500, 300, 500};
                logger.i(Pair.create("DradaVoAudioUtil", "startVibrator"), "DradaVoAudio", "---startVibrator");
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(pattern, 0);
            }

            // init media player
            try {
                mediaPlayer = new MediaPlayer();
                AssetFileDescriptor descriptor = context.getResources().openRawResourceFd(soundResId);
                if (descriptor != null) {
                    try {
                        mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    } finally {
                        // The finally block closes the descriptor even when setDataSource throws.
                        descriptor.close();
                    }
                    // audio attributes
                    if (soundResId == R.raw.smart_ms_man_down || soundResId == R.raw.lne_alert_swlw_close) {
                        int usage = forceAlarmAudio ? AudioAttributes.USAGE_MEDIA : AudioAttributes.USAGE_NOTIFICATION_RINGTONE;
                        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .setUsage(usage)
                                .build());
                    } else {
                        // Every other resource plays as a notification-event sonification.
                        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                                .build());
                    }
                    // With looping on, the sound repeats until stopSound or a new playSound.
                    mediaPlayer.setLooping(isLooping);
                    // The listener is set before the synchronous prepare() so that it is called;
                    // failures are logged and leave a player without a source.
                    mediaPlayer.setOnPreparedListener(new DradaVoPreparedListener(this, forceAlarmAudio, soundResId, context));
                    mediaPlayer.prepare();
                }
            } catch (Exception e) {
                // Failures are logged at info level and not rethrown, so callers cannot tell that
                // nothing plays.
                logger.i(Pair.create("DradaVoAudioUtil", "playSound"), "DradaVoAudio", "playSound failed for resId = " + soundResId + " : " + e);
            }

        }
    }

    /**
     * Resumes each recorded session that getCallWithId still finds and skips ids that no longer
     * match a call. The list is then set to null, so a later call only logs that there is nothing
     * to resume.
     */
    public void resumeChannelsOnHold() {
        if (channelIdsOnHold != null && !channelIdsOnHold.isEmpty()) {
            STWLoggerHelper.LOGGER.d(Pair.create("DradaVoAudioUtil", "resumeChannelAlreadyOnHold"), "DradaVoAudio", "size of  channelIdsTobeHold = " + channelIdsOnHold.size());
            for (String sessionId : channelIdsOnHold) {
                STWVCall call = STWCallApi.INSTANCE.getCallWithId(sessionId);
                if (call != null) call.resumeSession();
            }
            channelIdsOnHold = null;
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("DradaVoAudioUtil", "resumeChannelAlreadyOnHold"), "DradaVoAudio", "no channel to be resumed");
        }
    }

    /**
     * Stops in this order: release the player and its recheck, cancel a pending forced-volume task
     * so it cannot raise the volume after the stop, cancel vibration, then resume the held
     * channels. The vibrator is cancelled even when playSound never started it.
     */
    public void stopSound(Context context) {
        STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
        logger.d(Pair.create("DradaVoAudioUtil", "stopSound"), "DradaVoAudio", "stop Sound ");
        synchronized (lock) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // release the media player
                mediaPlayer.release();
                mediaPlayer = null;
                paused = false;
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    handler = null;
                }
            }
            if (forcedVolumeHandler != null) {
                forcedVolumeHandler.removeCallbacksAndMessages(null);
                forcedVolumeHandler = null;
            }
            // stop vibrator
            logger.i(Pair.create("DradaVoAudioUtil", "stopVibrator"), "DradaVoAudio", "---stopVibrator");
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.cancel();

            // Runs inside the lock, after the sound has been stopped.
            resumeChannelsOnHold();
        }
    }
}
