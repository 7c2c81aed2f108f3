/*
 * Applies channel results to the two PTT channel buttons of the BLE accessories activity, and
 * caseId picks the button and the input type. Cases 0 and 1 take an STWVoipChannel. They set the
 * pair button or the settings button to its display name and save its session id through the view
 * model under "settingPttOneChannel" or "settingPttTwoChannel". Case 2 and every other id take a
 * channel name string and only relabel the button, clearing the stored key when the name is empty.
 * Each branch returns null.
 */
package app.callbacks;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel;
import com.dormeren.smartms.ui.activity.BLEWirelessAccessoriesActivity;

import kotlin.jvm.functions.Function1;

import preferences.PreferenceHelper;

public final class VoipChannelCallback implements Function1 {
    /**
     * 0 and 1 expect an STWVoipChannel. 2 and any other value expect a String, with all values
     * besides 0, 1 and 2 acting on the second button.
     */
    public final int caseId;
    public final BLEWirelessAccessoriesActivity activity;

    public VoipChannelCallback(BLEWirelessAccessoriesActivity activity, int caseId) {
        this.caseId = caseId;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object o) {
        switch (caseId) {
            case 0: {
                STWVoipChannel voipChannel = (STWVoipChannel) o;
                String channelId = "";
                // A channel counts only if it has a session id. A channel whose session id is null
                // is handled like no channel at all: no-action label and an empty saved id.
                if (voipChannel != null && voipChannel.getChannelSessionId() != null) {
                    activity.pairButton.setText(voipChannel.getChannelDisplayName());
                    if (voipChannel.getChannelSessionId() != null) {
                        channelId = voipChannel.getChannelSessionId().toString();
                    }
                    // The button shows the display name, but the saved value is the session id's
                    // toString.
                    activity.viewModel.setChannelPref("settingPttOneChannel", channelId);
                } else {
                    activity.pairButton.setText(activity.getString(R.string.no_action));
                    activity.viewModel.setChannelPref("settingPttOneChannel", "");
                }
                return null;
            }
            case 1: {
                STWVoipChannel voipChannel = (STWVoipChannel) o;
                String channelId = "";
                if (voipChannel != null && voipChannel.getChannelSessionId() != null) {
                    activity.settingsButton.setText(voipChannel.getChannelDisplayName());
                    if (voipChannel.getChannelSessionId() != null) {
                        channelId = voipChannel.getChannelSessionId().toString();
                    }
                    activity.viewModel.setChannelPref("settingPttTwoChannel", channelId);
                } else {
                    activity.settingsButton.setText(activity.getString(R.string.no_action));
                    activity.viewModel.setChannelPref("settingPttTwoChannel", "");
                }
                return null;
            }
            case 2: {
                String channelName = (String) o;
                // An empty or null name resets the label and clears "settingPttOneChannel"
                // directly in preferences rather than through the view model.
                if (channelName == null || channelName.isEmpty()) {
                    activity.pairButton.setText(activity.getString(R.string.no_action));
                    PreferenceHelper.getPreferences(activity).putString("settingPttOneChannel", "");
                } else {
                    // A non-empty name only relabels the button. The stored channel id is left as
                    // it is.
                    activity.pairButton.setText(channelName);
                }
                return null;
            }
            default: {
                String channelName = (String) o;
                // The same rule as case 2, applied to the settings button and
                // "settingPttTwoChannel". Only an empty name writes to preferences.
                if (channelName == null || channelName.isEmpty()) {
                    activity.settingsButton.setText(activity.getString(R.string.no_action));
                    PreferenceHelper.getPreferences(activity).putString("settingPttTwoChannel", "");
                } else {
                    activity.settingsButton.setText(channelName);
                }
                return null;
            }
        }
    }
}
