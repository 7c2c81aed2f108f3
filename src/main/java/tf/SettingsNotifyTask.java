/*
 * Runs one account-settings notification chosen by mWhat, calling the matching method on every
 * listener in the notifier's set for that topic. Each case loops over the set that
 * CommonUtil.copyToHashSet returns for the field, not over the field itself. The three alias cases
 * chain a second notification. After calling the alias listeners they queue a fresh
 * SettingsNotifyTask with code 4, so account listeners also hear of a profile information change.
 */
package tf;

import app.media.CommonUtil;

import app.timer.TaskExecutor;

import com.dormeren.smartms.lib.core.api.account.settings.STWAccountChanged;
import com.dormeren.smartms.lib.core.api.account.settings.STWAllowUserAvailabilityListener;
import com.dormeren.smartms.lib.core.api.account.settings.STWCloudStorageCallback;
import com.dormeren.smartms.lib.core.api.account.settings.STWCompanyInformationChanged;
import com.dormeren.smartms.lib.core.api.account.settings.STWUserCustomAliasCallback;

import java.util.Set;

public final class SettingsNotifyTask implements Runnable {
    /**
     * Owns the listener sets this task reads. They are read only inside run, so a listener
     * registered after the task is queued but before it runs is included.
     */
    public final AccountSettingsNotifier mNotifier;
    /**
     * Values 0 to 8 each pick their own case; any other value falls to the default branch.
     */
    public final int mWhat;

    public SettingsNotifyTask(AccountSettingsNotifier notifier, int what) {
        mWhat = what;
        mNotifier = notifier;
    }

    @Override
    public void run() {
        switch (mWhat) {
            case 0: { // cloud storage quota status
                // Code 0 is what AccountSettingsNotifier.notifyCloudStorageQuotaStatus queues
                // after finding this set non-empty; the set can still change before run, and an
                // empty set simply calls nothing.
                final Set<STWCloudStorageCallback> callbacks = CommonUtil.copyToHashSet(mNotifier.cloudStorageListeners);
                for (STWCloudStorageCallback callback : callbacks) {
                    callback.onCloudStorageQuotaStatusReceived();
                }
                break;
            }
            case 1: { // cloud storage quota reached
                final Set<STWCloudStorageCallback> callbacks = CommonUtil.copyToHashSet(mNotifier.cloudStorageListeners);
                for (STWCloudStorageCallback callback : callbacks) {
                    callback.onCloudStorageQuotaReached();
                }
                break;
            }
            case 2: { // attachment quota exceeded
                final Set<STWCloudStorageCallback> callbacks = CommonUtil.copyToHashSet(mNotifier.cloudStorageListeners);
                for (STWCloudStorageCallback callback : callbacks) {
                    callback.onQuotaAttachmentExceeded();
                }
                break;
            }
            case 3: { // company logo changed
                final Set<STWCompanyInformationChanged> listeners = CommonUtil.copyToHashSet(mNotifier.companyInformationListeners);
                for (STWCompanyInformationChanged listener : listeners) {
                    listener.onLogoChanged();
                }
                break;
            }
            case 4: { // profile information changed
                final Set<STWAccountChanged> listeners = CommonUtil.copyToHashSet(mNotifier.accountListeners);
                for (STWAccountChanged listener : listeners) {
                    listener.onProfileInformationChanged();
                }
                break;
            }
            case 5: { // profile settings updated
                final Set<STWAccountChanged> listeners = CommonUtil.copyToHashSet(mNotifier.accountListeners);
                for (STWAccountChanged listener : listeners) {
                    listener.onProfileSettingsUpdated();
                }
                break;
            }
            case 6: { // custom alias label changed
                final Set<STWUserCustomAliasCallback> listeners = CommonUtil.copyToHashSet(mNotifier.userCustomAliasListeners);
                for (STWUserCustomAliasCallback listener : listeners) {
                    listener.onUserCustomAliasLabelChanged();
                }
                // The follow-up task is queued only when account listeners exist, and it runs as a
                // separate task after this one, not inline. Example: one alias listener and two
                // account listeners give one alias call now, then a code 4 task that calls
                // onProfileInformationChanged on both account listeners.
                if (!mNotifier.accountListeners.isEmpty()) {
                    TaskExecutor.execute(new SettingsNotifyTask(mNotifier,
                            4));
                }
                break;
            }
            case 7: { // custom alias feature changed
                final Set<STWUserCustomAliasCallback> listeners = CommonUtil.copyToHashSet(mNotifier.userCustomAliasListeners);
                for (STWUserCustomAliasCallback listener : listeners) {
                    listener.onUserCustomAliasFeatureChanged();
                }
                // Same follow-up as the label case: a code 4 task, queued only when account
                // listeners are registered.
                if (!mNotifier.accountListeners.isEmpty()) {
                    TaskExecutor.execute(new SettingsNotifyTask(mNotifier,
                            4));
                }
                break;
            }
            case 8: { // custom alias settings changed
                final Set<STWUserCustomAliasCallback> listeners = CommonUtil.copyToHashSet(mNotifier.userCustomAliasListeners);
                for (STWUserCustomAliasCallback listener : listeners) {
                    listener.onUserCustomAliasSettingsChanged();
                }
                // Again a code 4 follow-up, so account listeners learn of the settings change
                // after the alias listeners.
                if (!mNotifier.accountListeners.isEmpty()) {
                    TaskExecutor.execute(new SettingsNotifyTask(mNotifier,
                            4));
                }
                break;
            }
            default: { // allow user availability changed
                // Reached by 9 or any other code outside 0 to 8, negatives included.
                final Set<STWAllowUserAvailabilityListener> listeners = CommonUtil.copyToHashSet(mNotifier.allowUserAvailabilityListeners);
                for (STWAllowUserAvailabilityListener listener : listeners) {
                    listener.onAllowUserAvailabilityChanged();
                }
                break;
            }
        }
    }
}
