/*
 * Shows or hides CustomizeAppFragment's export and reset buttons together, following a Boolean
 * LiveData of whether settings may be modified.
 */
package app.settings;

import android.util.Pair;
import android.view.View;
import android.widget.Button;

import androidx.lifecycle.Observer;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class SettingsModificationObserver implements Observer<Boolean> {

    private final CustomizeAppFragment fragment;

    public SettingsModificationObserver(final CustomizeAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(final Boolean allowed) {
        STWLoggerHelper.LOGGER.i(Pair.create("CustomizeAppFragment", "initObserves"), "SETTINGS", "isSettingsModificationAllowed: " + allowed);
        // allowed is unboxed here, so a null value would throw NullPointerException. In each
        // branch the two buttons get the same visibility, so they appear and disappear as a pair.
        if (allowed) {
            fragment.binding.exportSettingButton.setVisibility(View.VISIBLE);
            fragment.binding.resetSettingButton.setVisibility(View.VISIBLE);
        } else {
            fragment.binding.exportSettingButton.setVisibility(View.GONE);
            fragment.binding.resetSettingButton.setVisibility(View.GONE);
        }
    }
}
