/*
 * Keeps one set of registered listeners per account-settings topic and fans change events out to
 * them off the caller's stack. Callers reach one shared instance through getInstance, which
 * creates it on first use. Each notify method returns at once when its topic's set is empty.
 * Otherwise it queues a task on TaskExecutor that holds this notifier and later reads the same
 * public sets, so the task sees the listeners present when it runs, not when it was queued. The
 * static helpers and the getters read values from PreferenceStore, and the boolean ones give false
 * when the key is absent.
 */
package tf;

import headset.LogUploader;

import android.content.Context;

import app.di.PreferenceStore;
import app.timer.TaskExecutor;

import com.dormeren.smartms.lib.core.api.account.settings.STWAccountChanged;
import com.dormeren.smartms.lib.core.api.account.settings.STWAllowUserAvailabilityListener;
import com.dormeren.smartms.lib.core.api.account.settings.STWCloudStorageCallback;
import com.dormeren.smartms.lib.core.api.account.settings.STWCompanyInformationChanged;
import com.dormeren.smartms.lib.core.api.account.settings.STWDisplayNameOrderListener;
import com.dormeren.smartms.lib.core.api.account.settings.STWDisconnectedUserFeatureChangedListener;
import com.dormeren.smartms.lib.core.api.account.settings.STWRoleIconListener;
import com.dormeren.smartms.lib.core.api.account.settings.STWServerNameCallback;
import com.dormeren.smartms.lib.core.api.account.settings.STWUserCustomAliasCallback;
import com.dormeren.smartms.lib.core.api.account.settings.STWUserCustomStatusCallback;

import java.util.HashSet;

public final class AccountSettingsNotifier {
    /**
     * Stays null until the first getInstance call, which stores the instance that every later call
     * returns.
     */
    public static AccountSettingsNotifier sInstance = null;
    public final HashSet<STWAllowUserAvailabilityListener> allowUserAvailabilityListeners = new HashSet<>();
    public final HashSet<STWAccountChanged> accountListeners;
    public final HashSet<STWRoleIconListener> profileListeners;
    public final HashSet<STWCloudStorageCallback> cloudStorageListeners = new HashSet<>();
    public final HashSet<STWDisconnectedUserFeatureChangedListener> clientListeners;
    public final HashSet<STWCompanyInformationChanged> companyInformationListeners;
    public final HashSet<STWServerNameCallback> serverNameListeners = new HashSet<>();
    public final HashSet<STWUserCustomAliasCallback> userCustomAliasListeners = new HashSet<>();
    public final HashSet<STWDisplayNameOrderListener> displayNameOrderListeners;
    public final HashSet<STWUserCustomStatusCallback> userCustomStatusListeners = new HashSet<>();
    /**
     * Declared without an element type; this class only checks whether it is empty, before queuing
     * a LogUploader.
     */
    public final HashSet userAvailabilityListeners = new HashSet<>();

    /**
     * The sets not created at their declaration are created here, so every listener set starts
     * empty and non-null.
     */
    public AccountSettingsNotifier() {
        new HashSet<>();
        displayNameOrderListeners = new HashSet<>();
        companyInformationListeners = new HashSet<>();
        accountListeners = new HashSet<>();
        profileListeners = new HashSet<>();
        clientListeners = new HashSet<>();
    }

    public static boolean isAliasModificationAllowedFromClient(Context context) {
        return PreferenceStore.getPreferences(context).getBoolean("AllowAliasModificationsFromClient", false);
    }

    public static AccountSettingsNotifier getInstance() {
        if (sInstance == null) {
            sInstance = new AccountSettingsNotifier();
        }
        return sInstance;
    }

    public static boolean isAliasAllowed(Context context) {
        return PreferenceStore.getPreferences(context).getBoolean("AllowAlias", false);
    }

    /**
     * Queues SettingsNotifyTask with code 0, whose run calls onCloudStorageQuotaStatusReceived on
     * each cloud storage listener.
     */
    public void notifyCloudStorageQuotaStatus() {
        if (cloudStorageListeners.isEmpty())
            return;

        TaskExecutor.execute(new SettingsNotifyTask(this, 0));
    }

    public void notifyUserAvailabilityChanged(int newAvailability) {
        if (userAvailabilityListeners.isEmpty())
            return;
        // Passes newAvailability, the constant 12 and this notifier to the queued LogUploader
        // task.
        TaskExecutor.execute(new LogUploader(newAvailability, 12, this));
    }

    /**
     * The availability last stored ("UserAvailability"), 0 (available) when none was.
     */
    public long getUserAvailabilityStatus(Context context) {
        return PreferenceStore.getPreferences(context).getLongLocked(config.AppResources.DEFAULT_USER_AVAILABILITY, "UserAvailability");
    }

    /**
     * Whether disconnected contacts are shown as disconnected when they cannot be reached.
     */
    public boolean getDisplayDisconnectedUsers(Context context) {
        return PreferenceStore.getPreferences(context).getBoolean("DisplaySubscriberAsDisconnectedWhenNotReachable", false);
    }

    public void notifyServerNameChanged(String serverName) {
        if (serverNameListeners.isEmpty())
            return;
        // Code 1 selects the server-name branch of StringNotifyTask; serverName reaches the
        // listeners unchanged, null included.
        TaskExecutor.execute(new StringNotifyTask(this, serverName, 1));
    }
}
