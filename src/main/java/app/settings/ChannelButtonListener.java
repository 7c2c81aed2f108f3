/*
 * Logs a tap on the main channel button and hands control to the owning accessories fragment to
 * set up the channel for USB.
 */
package app.settings;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class ChannelButtonListener implements View.OnClickListener {
    public final SettingAccessoriesFragment fragment;

    public ChannelButtonListener(SettingAccessoriesFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onClick(View view) {
        STWLoggerHelper.LOGGER.i(Pair.create("SettingAccessoriesFragment", "initEvent"), "SETTINGS|SETTINGS_USER", "button to choose the main channel is clicked");
        // SingleChoiceClickListener calls this same method when no main channel id is set.
        this.fragment.setChannelFragmentForUsbChannel();
    }
}
