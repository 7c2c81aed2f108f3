/*
 * Opens the channel-division choice dialog for the accessories settings fragment. On a click it
 * builds a DialogForChannelDivisionHintView and preselects an entry from the main side reported by
 * STWCallManager. It then shows the view through DialogHelper with confirm and cancel listeners
 * and stores the returned dialog as the fragment's main-side dialog. A new dialog is shown only
 * when none is stored or the stored one is not showing.
 */
package app.settings;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.dialog.DialogForChannelDivisionHintView;

import dialogs.DialogHelper;
import app.dispatch3.DialogClickListener;
import app.dispatch3.DialogClickListener2;

public final class ChannelDivisionClickListener implements View.OnClickListener {
    public final SettingAccessoriesFragment fragment;

    @Override
    public void onClick(View view) {
        STWLoggerHelper.LOGGER.i(Pair.create("SettingAccessoriesFragment", "initEvent"), "SETTINGS|SETTINGS_USER",
                "button to choose the channel division is clicked");

        DialogForChannelDivisionHintView dialogForChannelDivisionHintView = new DialogForChannelDivisionHintView(fragment.requireActivity());
        // Main side values map to view selections: 1 gives 1, 2 and 3 give 2, and 4 and 5 give 3;
        // any other value leaves the view's own default selection.
        switch (STWCallManager.getInstance().getMainSideForChannelDivisionFeature(fragment.requireActivity())) {
            case 1:
                dialogForChannelDivisionHintView.setSelectedId(1);
                break;
            case 4:
            case 5:
                dialogForChannelDivisionHintView.setSelectedId(3);
                break;
            case 2:
            case 3:
                dialogForChannelDivisionHintView.setSelectedId(2);
                break;
        }

        // Repeated clicks while the dialog is visible do not stack a second dialog over it.
        if (fragment.getMainSideDialog() == null || !fragment.getMainSideDialog().isShowing()) {
            fragment.setMainSideDialog(DialogHelper.showCustomDialog(
                    fragment.requireActivity(), fragment.getString(2132018964),
                    dialogForChannelDivisionHintView, 2132017766, 2132017763,
                    new DialogClickListener(10, this, dialogForChannelDivisionHintView), new DialogClickListener2(20)
            ));
        }
    }

    public ChannelDivisionClickListener(SettingAccessoriesFragment settingAccessoriesFragment) {
        this.fragment = settingAccessoriesFragment;
    }

}
