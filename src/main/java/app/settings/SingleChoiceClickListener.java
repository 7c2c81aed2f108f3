/*
 * Handles confirm in the accessory channel choice dialog. It reads the fragment's selectedChannel,
 * maps it through the choices list to a ButtonSide, shows that side's label on the secondary
 * button and stores its code. It then sets up channels: without a main channel id it falls back to
 * the USB setup, and otherwise it divides channels using the main side, the new side and that id.
 */
package app.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;
import android.widget.TextView;

import app.util.StringUtils;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.util.ArrayList;
import java.util.List;

public final class SingleChoiceClickListener implements DialogInterface.OnClickListener {
    public final SettingAccessoriesFragment fragment;
    public final List choices;

    public SingleChoiceClickListener(SettingAccessoriesFragment settingsFragment, ArrayList choices) {
        this.fragment = settingsFragment;
        this.choices = choices;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SettingAccessoriesFragment settingsAccessories = this.fragment;
        int selectedChannel = settingsAccessories.selectedChannel;
        // A selectedChannel of minus one, set by CancelChoiceListener, means nothing was chosen;
        // then only a log line and the dismiss happen.
        if (selectedChannel >= 0) {
            ButtonSide channel = (ButtonSide) choices.get(selectedChannel);
            TextView textView = settingsAccessories.secondaryButton;
            Context context = settingsAccessories.getActivity();
            textView.setText(context.getResources().getString(channel.labelResId));
            int side = settingsAccessories.secondaryMainSide = channel.code;
            if (StringUtils.isEmpty(settingsAccessories.mainChannelId)) {
                settingsAccessories.setChannelFragmentForUsbChannel();
            } else {
                settingsAccessories.configureChannelDivision(settingsAccessories.mainSide, side, settingsAccessories.mainChannelId);
            }
        } else {
            STWLoggerHelper.LOGGER.i(Pair.create("SettingAccessoriesFragment", "showDialogWithSingleChoiceWithActions"), "SETTINGS|SETTINGS_USER", "user does not select any position");
        }
        dialogInterface.dismiss();
    }
}
