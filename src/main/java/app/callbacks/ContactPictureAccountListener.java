/*
 * Account-change listener for the contact picture screen. It reloads the activity's contacts when
 * the profile picture changes and leaves profile information and settings updates unhandled.
 */
package app.callbacks;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.account.settings.STWAccountChanged;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.ProcessContactSelectedPictureActivity;

public final class ContactPictureAccountListener implements STWAccountChanged {
    public final ProcessContactSelectedPictureActivity activity;

    public ContactPictureAccountListener(ProcessContactSelectedPictureActivity processContactSelectedPictureActivity) {
        this.activity = processContactSelectedPictureActivity;
    }

    @Override
    public final void onProfileInformationChanged() {
    }

    @Override
    public final void onProfilePictureChanged() {
        STWLoggerHelper.LOGGER.d(Pair.create("ProcessContactSelectedPictureActivity", "onProfilePictureChanged"), "CONTACT", "profile picture changed");
        // The callback carries no argument saying what changed, so the whole contact list is
        // reloaded rather than one entry.
        this.activity.loadContacts();
    }

    @Override
    public final void onProfileSettingsUpdated() {
    }
}
