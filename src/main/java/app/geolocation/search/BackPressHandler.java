/*
 * Back-press callback for the map screen that logs the press and tells the activity to disable
 * search.
 */
package app.geolocation.search;

import android.util.Pair;

import androidx.activity.OnBackPressedCallback;

import com.dormeren.smartms.geolocation.ui.activity.MapContainerActivity;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class BackPressHandler extends OnBackPressedCallback {
    public final MapContainerActivity activity;

    public BackPressHandler(MapContainerActivity activity) {
        // Starts disabled, so back presses bypass it until it is turned on through setEnabled.
        super(false);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        STWLoggerHelper.LOGGER.d(Pair.create("MapContainerActivity", "handleOnBackPressed"), "GEOLOCATION", " back button pressed");
        activity.disableSearch();
    }
}
