/*
 * Runnable on PositiveSecurityAudioUtil's handler that either ends an alert phase or starts the
 * next one, chosen by mode.
 */
package alarm.audio;

import android.content.Context;

public final class SoundTask implements Runnable {
    public final Context context;

    public final int mode, soundResId;
    public final PositiveSecurityAudioUtil audioUtil;

    public SoundTask(final PositiveSecurityAudioUtil audioUtil, final Context context, final int soundResId, final int mode) {
        this.mode = mode;
        this.audioUtil = audioUtil;
        this.context = context;
        this.soundResId = soundResId;
    }

    @Override
    public void run() {
        // Mode 0 makes a non-closing stop, which schedules a replay; any other mode, such as 1,
        // plays the sound again.
        switch (mode) {
            case 0:
                audioUtil.stopSound(context, soundResId, false);
                break;
            default:
                audioUtil.playSound(soundResId, context);
                break;
        }
    }
}
