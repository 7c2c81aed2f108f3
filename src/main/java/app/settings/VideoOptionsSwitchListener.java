/*
 * Applies the three video codec switches of the video options screen through STWCallApi: type 0
 * sets the native encoder, type 1 the native decoder, and any other type hardware codecs. Each
 * branch reports the API's boolean result back to the switch through the revert listener.
 */
package app.settings;

import logging.LogHelper;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener;
import com.dormeren.smartms.ui.view.ToggleStateListener;

import text.StringFormatter;

public final class VideoOptionsSwitchListener implements ToggleStateListener {

    /**
     * Chooses the branch; values other than 0 and 1 select hardware codecs.
     */
    public final int type;
    public final VideoOptionsFragment fragment;

    public VideoOptionsSwitchListener(VideoOptionsFragment videoOptionsFragment, int i) {
        this.type = i;
        this.fragment = videoOptionsFragment;
    }

    @Override // com.dormeren.smartms.ui.view.ToggleStateListener
    public final void onToggleChangeState(boolean z, SwitchResponseRevertListener switchResponseRevertListener) {
        int i = this.type;
        VideoOptionsFragment videoOptionsFragment = this.fragment;
        switch (i) {
            case 0:
                // When the fragment is detached or has no context, the branch does nothing and the
                // listener is never called, so the switch state goes unreported.
                if (videoOptionsFragment.isAdded() && videoOptionsFragment.getContext() != null) {
                    LogHelper.logValue(" isChecked = ", z, STWLoggerHelper.LOGGER, Pair.create("SettingVideoOptionsFragment", "mOnCheckedNativeEncoderListener"), "SETTINGS|SETTINGS_USER");
                    // The requested state z is passed to the API, but the switch is told the API's
                    // return value rather than z.
                    boolean enableNativeVideoEncoder = STWCallApi.INSTANCE.enableNativeVideoEncoder(videoOptionsFragment.getContext(), z);
                    LogHelper.logValue(" enable native video encoder result = ", enableNativeVideoEncoder, STWLoggerHelper.LOGGER, Pair.create("SettingVideoOptionsFragment", "mOnCheckedNativeEncoderListener"), "SETTINGS|SETTINGS_USER");
                    // For example, z true with an API result of false passes false.
                    switchResponseRevertListener.onConfirmed(enableNativeVideoEncoder);
                    break;
                }
                break;
            case 1:
                // Same guard as type 0.
                if (videoOptionsFragment.isAdded() && videoOptionsFragment.getContext() != null) {
                    LogHelper.logValue(" isChecked = ", z, STWLoggerHelper.LOGGER, Pair.create("SettingVideoOptionsFragment", "mOnCheckedNativeDecoderListener"), "SETTINGS|SETTINGS_USER");
                    // The decoder call mirrors the encoder case: z is requested and the returned
                    // boolean is forwarded.
                    boolean enableNativeVideoDecoder = STWCallApi.INSTANCE.enableNativeVideoDecoder(videoOptionsFragment.getContext(), z);
                    LogHelper.logValue(" enable native video encoder result = ", enableNativeVideoDecoder, STWLoggerHelper.LOGGER, Pair.create("SettingVideoOptionsFragment", "mOnCheckedNativeDecoderListener"), "SETTINGS|SETTINGS_USER");
                    switchResponseRevertListener.onConfirmed(enableNativeVideoDecoder);
                    break;
                }
                break;
            default:
                if (videoOptionsFragment.isAdded() && videoOptionsFragment.getContext() != null) {
                    LogHelper.logValue(" isChecked = ", z, STWLoggerHelper.LOGGER, Pair.create("SettingVideoOptionsFragment", "mOnCheckedHardwareCodecsListener"), "SETTINGS|SETTINGS_USER");
                    boolean enableHardwareCodec = STWCallApi.INSTANCE.enableHardwareCodec(videoOptionsFragment.getContext(), z);
                    LogHelper.logValue(" enable native video encoder result = ", enableHardwareCodec, STWLoggerHelper.LOGGER, Pair.create("SettingVideoOptionsFragment", "mOnCheckedHardwareCodecsListener"), "SETTINGS|SETTINGS_USER");
                    switchResponseRevertListener.onConfirmed(enableHardwareCodec);
                    break;
                }
                break;
        }
    }
}
