package app.settings;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.Error;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.geolocation.ChangeTrackingRuleCallback;

/**
 * Result callback for changing the active geolocation tracking rule; on error it logs and
 * re-enables the geolocation control.
 */
public final class TrackingRuleChangeCallback implements ChangeTrackingRuleCallback {
    public final SettingOptionsFragment fragment;

    public TrackingRuleChangeCallback(SettingOptionsFragment settingOptionsFragment) {
        this.fragment = settingOptionsFragment;
    }

    @Override
    public final void onError(Error error) {
        STWLoggerHelper.LOGGER.e(Pair.create("SettingOptionsFragment", "onAttachmentClick"), "SETTINGS|SETTINGS_USER", "callback to change ActiveGeolocationTrackingRule : Return error");
        this.fragment.mActiveGeolocationTrackingRuleTextView.setEnabled(true);
    }

    @Override
    public final void success() {
        // A detached fragment has no views to refresh, so success then is only logged.
        if (!this.fragment.isAdded()) {
            STWLoggerHelper.LOGGER.e(Pair.create("SettingOptionsFragment", "onAttachmentClick"), "SETTINGS|SETTINGS_USER", "callback to change ActiveGeolocationTrackingRule : fragment not yet attached to the activity");
            return;
        }
        this.fragment.refreshTrackingRulesSection();
        // Enabled here, and also on error, so the geolocation control becomes usable again once
        // the rule change completes.
        this.fragment.mActiveGeolocationTrackingRuleTextView.setEnabled(true);
    }
}
