/*
 * When run, logs a timeout, starts MainActivity from the upgrade activity with flags 268435456,
 * and then finishes the upgrade activity.
 */
package app.callbacks;

import android.content.Intent;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.MainActivity;
import com.dormeren.smartms.ui.activity.UpgradeActivity;

public final class UpgradeTimeoutRunnable implements Runnable {
    public final UpgradeActivity activity;

    public UpgradeTimeoutRunnable(UpgradeActivity upgradeActivity) {
        this.activity = upgradeActivity;
    }

    public final void run() {
        STWLoggerHelper.LOGGER.i(Pair.create("UpgradeActivity", "TimeoutHandler:run"), "APPLICATION", "Timeout fired, should start MainActivity now.");
        UpgradeActivity upgradeActivity = this.activity;
        Intent intent = new Intent();
        intent.setClass(upgradeActivity, MainActivity.class);
        intent.setFlags(268435456);
        upgradeActivity.startActivity(intent);
        // Finishing after the start keeps the upgrade screen from staying behind MainActivity, the
        // same order ContactUpdateListener2 uses.
        upgradeActivity.finish();
    }
}
