/*
 * Wraps a PttRepository so it can be used as a SettingsItem.
 */
package ptt;

import app.settings.SettingsItem;

public final class PttRepositoryHolder implements SettingsItem {
    public final PttRepository repository;

    public PttRepositoryHolder(PttRepository pttRepo) {
        repository = pttRepo;
    }
}
