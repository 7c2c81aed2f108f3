/*
 * Bridges audio capture volume callbacks from a VoIP call into the owning DMChannelRepository.
 * Each reported level is written into the repository's mediaVolume holder after a debug log entry.
 */
package app.brarotec;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.call.listeners.AudioCaptureListner;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

public final class AudioCaptureObserver implements AudioCaptureListner {
    /**
     * Used only in the log line; the volume itself always comes from the callback argument.
     */
    public final STWVCall call;
    public final DMChannelRepository this$0;

    public AudioCaptureObserver(STWVCall sTWVCall, DMChannelRepository dMChannelRepository) {
        this.call = sTWVCall;
        this.this$0 = dMChannelRepository;
    }

    @Override
    public final void onAudioCaptureVolumeChanged(int i) {
        STWLoggerHelper.LOGGER.d(Pair.create("DMChannelRepository", "subscribeForAudioCaptureListener"), "VOIP_PTT", "mediaVolumeCapture = " + this.call);
        this.this$0.mediaVolume.setValue(Integer.valueOf(i));
    }
}
