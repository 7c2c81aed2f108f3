/*
 * A Runnable that reports database-upgrade progress to the host's IDatabaseUpgradeCallback. A kind
 * of 0 reports that the upgrade has completed. Any other value reports that it has started.
 */
package core;

import com.dormeren.smartms.lib.core.api.environment.database.IDatabaseUpgradeCallback;

public final class DatabaseUpgradeNotifier implements Runnable {
    public final int kind;
    public final IDatabaseUpgradeCallback callback;

    public DatabaseUpgradeNotifier(final IDatabaseUpgradeCallback callback, final int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                callback.onDataBaseUpgradeCompleted();
                return;
            default:
                callback.onDatabaseUpgradeStarted();
        }
    }
}
