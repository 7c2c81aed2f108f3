package app.contact.listeners;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.contact.SwitchView;

/**
 * Custom click listener for left tab in switched view
 * The callback will not be triggered if view is not enabled or user clicks on selected item
 */
public final class SwitchLeftClickListener implements View.OnClickListener {

    public final SwitchView switchView;

    public SwitchLeftClickListener(SwitchView switchView) {
        this.switchView = switchView;
    }

    @Override
    public final void onClick(View v) {
        STWLoggerHelper.LOGGER.i(Pair.create("SwitchView", "initEvent"), "CUSTOM_VIEW", " SwitchLeft is pressed ");
        // Does nothing when tab 0 is already selected or the right tab is disabled.
        if (switchView.getSelected() == 0 || !switchView.rightTabEnabled) {
            return;
        }
        switchView.switchToTab(0);
    }
}
