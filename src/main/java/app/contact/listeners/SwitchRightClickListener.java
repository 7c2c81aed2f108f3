package app.contact.listeners;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.contact.SwitchView;

/**
 * Custom click listener for right tab in switched view
 * The callback will not be triggered if view is disabled or user clicks on selected item
 */
public final class SwitchRightClickListener implements View.OnClickListener {

    public final SwitchView switchView;

    public SwitchRightClickListener(SwitchView switchView) {
        this.switchView = switchView;
    }

    @Override
    public final void onClick(View v) {
        STWLoggerHelper.LOGGER.i(Pair.create("SwitchView", "initEvent"), "CUSTOM_VIEW", " SwitchRight is pressed ");
        // Does nothing when tab 1 is already selected or the right tab is disabled.
        if (switchView.getSelected() == 1 || !switchView.rightTabEnabled) {
            return;
        }
        switchView.switchToTab(1);
    }
}
