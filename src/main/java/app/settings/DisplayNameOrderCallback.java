/*
 * Receives the outcome of a request to change the display name order. On error, it writes the
 * label text captured at construction back to the fragment's button, restoring it. On success it
 * only logs, so the button keeps whatever text it already shows.
 */
package app.settings;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.Error;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class DisplayNameOrderCallback implements STWOperationCallback {
    public final SettingOptionsFragment fragment;
    /**
     * The text to restore on failure, fixed at construction.
     */
    public final String displayName;

    public DisplayNameOrderCallback(SettingOptionsFragment settingOptionsFragment, String str) {
        this.fragment = settingOptionsFragment;
        this.displayName = str;
    }

    @Override
    public final void onError(Error error) {
        STWLoggerHelper.LOGGER.d(Pair.create("SettingOptionsFragment", "requestSipToChangeDisplayNameOrder"), "SETTINGS|SETTINGS_USER", " onError changing Display Name Order ");
        this.fragment.mDisplayNameOrderButton.setText(this.displayName);
    }

    @Override
    public final void onSuccess() {
        STWLoggerHelper.LOGGER.d(Pair.create("SettingOptionsFragment", "requestSipToChangeDisplayNameOrder"), "SETTINGS|SETTINGS_USER", " onSuccess changing Display Name Order ");
    }
}
