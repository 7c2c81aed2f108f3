/*
 * A Runnable that reports migration progress to the host's IMigrationCallback. A kind of 0 reports
 * that the migration has completed. Any other value reports that it has started.
 */
package core;

import com.dormeren.smartms.lib.core.api.environment.migrations.IMigrationCallback;

public final class MigrationNotifier implements Runnable {
    public final int kind;
    public final IMigrationCallback callback;

    public MigrationNotifier(final IMigrationCallback callback, final int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                callback.onMigrationCompleted();
                return;
            default:
                callback.onMigrationStarted();
        }
    }
}
