/*
 * Routes a click on the BLE accessories screen to one of two activity actions, picked by the type
 * given at construction, so one listener class can serve more than one view.
 */
package app.callbacks;

import android.view.View;

import com.dormeren.smartms.ui.activity.BLEWirelessAccessoriesActivity;

public final class ActivityClickListener implements View.OnClickListener {
    public final int type;
    public final BLEWirelessAccessoriesActivity activity;

    public ActivityClickListener(BLEWirelessAccessoriesActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Type 0 sends a back press through the activity's dispatcher. Every other value, not just
        // 1, falls through to the refresh handler.
        switch (type) {
            case 0:
                activity.getOnBackPressedDispatcher().onBackPressed();
                break;
            default:
                activity.onRefreshClick();
                break;
        }
    }
}
