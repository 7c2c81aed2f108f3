/*
 * A dialer back-press callback that only logs. While it is enabled, it consumes the back press, so
 * other back handling does not run.
 */
package contact;

import android.util.Pair;

import androidx.activity.OnBackPressedCallback;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class DialerBackPressedCallback extends OnBackPressedCallback {

    public DialerBackPressedCallback(boolean enable) {
        super(enable);
    }

    @Override
    public final void handleOnBackPressed() {
        STWLoggerHelper.LOGGER.d(Pair.create("DialerFragment", "handleOnBackPressed"), "DIALER", "executed");
    }

}
