/*
 * Once the player created in DradaVoAudioPlayer.playSound is prepared, decides whether to start it
 * now or wait for VoIP calls to end. It keeps the force flag, resource id and context from that
 * playSound call. With no VoIP call it may hold channels and force the volume before starting.
 * Otherwise it marks the player paused and posts a one-second TargetedRunnable on the player's
 * handler field, which playSound and stopSound can cancel.
 */
package alarm.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Pair;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import app.player2.TargetedRunnable;
import text.StringFormatter;

import java.util.concurrent.TimeUnit;

public final class DradaVoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final DradaVoAudioPlayer dradaVoAudio;
    public final boolean forceAlarmAudioToMax;
    public final int soundResId;
    public final Context context;

    public DradaVoPreparedListener(final DradaVoAudioPlayer dradaVoAudio,
                                   final boolean forceAlarmAudioToMax,
                                   final int soundResId,
                                   final Context context) {
        this.dradaVoAudio = dradaVoAudio;
        this.forceAlarmAudioToMax = forceAlarmAudioToMax;
        this.soundResId = soundResId;
        this.context = context;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // With a null player, nothing is started or scheduled.
        if (mp != null) {
            boolean existActiveVoipSession = STWCallManager.getInstance().containsVoipCalls();
            STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
            StringBuilder message = new StringBuilder("existActiveVoipSession = ").append(existActiveVoipSession)
                    .append(" & isForceAlarmAudioToMax = ");
            StringFormatter.appendAndLog(message, forceAlarmAudioToMax, logger, Pair.create("DradaVoAudioUtil", "playSound"), "DradaVoAudio");
            if (!existActiveVoipSession) {
                // If there is no active VoIP session, start playing immediately
                boolean holdChannels = ((soundResId == R.raw.smart_ms_man_down && forceAlarmAudioToMax) || soundResId == R.raw.lne_alert_swlw_close);
                if (holdChannels) {
                    dradaVoAudio.holdChannelsAndForceAudio();
                }
                // Starts after the hold step, so channel audio is already on hold when the alarm
                // begins.
                mp.start();
            } else {
                // If there is an active VoIP session, pause and check again after one second
                dradaVoAudio.paused = true;
                logger.i(Pair.create("DradaVoAudioUtil", "playSound"), "DradaVoAudio", "pause man down sound as long as VoIP session is active");

                // Stored on the player so a later playSound or stopSound can remove the pending
                // recheck.
                dradaVoAudio.handler = new Handler();
                dradaVoAudio.handler.postDelayed(new TargetedRunnable(this, 10), TimeUnit.SECONDS.toMillis(1));
            }
        }
    }
}
