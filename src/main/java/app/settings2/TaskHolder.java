package app.settings2;

import app.contact.tasks.SyncTask;

/**
 * Keeps the sync task that owns it (CugSettingsFrequentTask.holder), so the settings parsing can
 * reach the task's context while it notifies the availability listeners.
 */
public final class TaskHolder {
    public final SyncTask task;

    public TaskHolder(SyncTask task) {
        this.task = task;
    }
}
