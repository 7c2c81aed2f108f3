/*
 * Forwards audio recording configuration callbacks from VoipMainManager into a coroutine
 * SendChannel. Only the size callback is logged and sent, and changes in support are ignored.
 */
package app.voip.audio;

import kotlinx.coroutines.channels.ChannelsKt;
import kotlinx.coroutines.channels.SendChannel;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.voip.service.VoipMainManager;

import logging.LogHelper;

public final class AudioRecordingConfigObserver
        implements VoipMainManager.IAudioRecordingConfigChangeCallback {

    public final SendChannel listener;

    public AudioRecordingConfigObserver(SendChannel listener) {
        this.listener = listener;
    }

    @Override
    public void onAudioRecordingConfigChanged(boolean isSupported) {
    }

    @Override
    public void onOtherApplicationsAudioRecordingConfigSizeChanged(
            int myApplicationAudioRecordingConfigSize) {
        LogHelper.logInfo("onOtherApplicationsAudioRecordingConfigSizeChanged: ",
                myApplicationAudioRecordingConfigSize,
                STWLoggerHelper.LOGGER,
                Pair.create("ExistOtherAudioRecordingAppObserver",
                        "IAudioRecordingConfigChangeCallback"),
                "Audio");
        // trySendBlocking blocks the calling thread until the channel accepts the boxed value. If
        // the channel is closed, it returns a failed result, which is ignored here.
        ChannelsKt.trySendBlocking(listener, myApplicationAudioRecordingConfigSize);
    }

}
