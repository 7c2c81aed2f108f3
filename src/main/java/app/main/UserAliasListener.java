/*
 * Turns user alias callbacks into notifications. Each callback reads a string resource and shows a
 * new UserAliasChangedNotification built with it. A label change has its own message, and settings
 * and feature changes share the management-feature message.
 */
package app.main;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.account.settings.STWUserCustomAliasCallback;

import app.notification3.UserAliasChangedNotification;

public class UserAliasListener implements STWUserCustomAliasCallback {
    @Override
    public void onUserCustomAliasLabelChanged() {
        // The message is resolved on every callback, so it follows the current resource
        // configuration.
        String message =
                MainApplication.getContext().getResources().getString(R.string.notification_user_alias_changed_content_message);

        new UserAliasChangedNotification(MainApplication.getContext(), message).showNotification();
    }

    @Override
    public void onUserCustomAliasSettingsChanged() {
        String message =
                MainApplication.getContext().getResources().getString(R.string.notification_management_feature_changed_content_message);

        new UserAliasChangedNotification(MainApplication.getContext(), message).showNotification();
    }

    @Override
    public void onUserCustomAliasFeatureChanged() {
        // This is the same message as the settings change, so the user sees identical
        // notifications for both.
        String message =
                MainApplication.getContext().getResources().getString(R.string.notification_management_feature_changed_content_message);

        new UserAliasChangedNotification(MainApplication.getContext(), message).showNotification();
    }
}
