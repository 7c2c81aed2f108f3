package app.settings;

import android.util.Pair;
import android.view.View;
import android.widget.Button;

import androidx.lifecycle.Observer;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

/**
 * Shows the save and reset buttons only while settings modification is allowed.
 */
public final class SettingsModificationObserver implements Observer<Boolean> {

    private final CustomizeAppFragment fragment;

    public SettingsModificationObserver(final CustomizeAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(final Boolean allowed) {
        STWLoggerHelper.LOGGER.i(Pair.create("CustomizeAppFragment", "initObserves"), "SETTINGS", "isSettingsModificationAllowed: " + allowed);
        // The Boolean is auto-unboxed here, so a null value throws NullPointerException.
        if (allowed) {
            ((Button) fragment.binding.saveButton).setVisibility(View.VISIBLE);
            ((Button) fragment.binding.resetButton).setVisibility(View.VISIBLE);
        } else {
            ((Button) fragment.binding.saveButton).setVisibility(View.GONE);
            ((Button) fragment.binding.resetButton).setVisibility(View.GONE);
        }
    }
}
