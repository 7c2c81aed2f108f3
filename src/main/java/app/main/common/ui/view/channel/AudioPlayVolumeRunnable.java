package app.main.common.ui.view.channel;

import com.dormeren.smartms.ui.view.voip.VoipChannelView;

/**
 * Shows a channel call volume on the channel view's one volume meter (its AnimatedVoiceVolumeDots):
 * ChannelActivity runs it on the background executor when the call reports a new play volume, and
 * likewise a new capture volume, so the meter itself is updated on the view's UI thread.
 */
public final class AudioPlayVolumeRunnable implements Runnable {

    public final VoipChannelView view;
    public final int volumeLevel;

    public AudioPlayVolumeRunnable(VoipChannelView view, int volumeLevel) {
        this.view = view;
        this.volumeLevel = volumeLevel;
    }

    @Override
    public void run() {
        view.post(() -> {
            if (view.volumeDots != null) {
                view.volumeDots.setVolumeLevel(volumeLevel);
            }
        });
    }
}
