package app.voip.audio;

import state.ValueStore;
import state.ValueStoreImpl;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.voip.service.VoipMainManager;

import logging.LogHelper;

public final class AudioRecordingConfigObserver
        implements VoipMainManager.IAudioRecordingConfigChangeCallback {

    public final ValueStore listener;

    public AudioRecordingConfigObserver(ValueStore listener) {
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
        ((ValueStoreImpl) listener).setValue(myApplicationAudioRecordingConfigSize);
    }

}
