/*
 * Delivers one string-valued account-settings change to the listener set chosen by mWhat. Each
 * listener in that set receives mValue unchanged.
 */
package tf;

import app.media.CommonUtil;

import com.dormeren.smartms.lib.core.api.account.settings.STWDisplayNameOrderListener;
import com.dormeren.smartms.lib.core.api.account.settings.STWServerNameCallback;
import com.dormeren.smartms.lib.core.api.account.settings.STWUserCustomStatusCallback;

import java.util.Set;

public final class StringNotifyTask implements Runnable {
    public final AccountSettingsNotifier mNotifier;
    /**
     * 1 means server name, 0 means display name order, and every other value means custom status.
     */
    public final int mWhat;
    /**
     * Handed to the listeners as it is; nothing here checks it for null or empty.
     */
    public final String mValue;

    public StringNotifyTask(AccountSettingsNotifier notifier, String value, int what) {
        mWhat = what;
        mNotifier = notifier;
        mValue = value;
    }

    @Override
    public void run() {
        switch (mWhat) {
            case 1: { // server name changed
                // Code 1 is what AccountSettingsNotifier.notifyServerNameChanged queues. The order
                // of cases in the switch does not affect which branch runs.
                final Set<STWServerNameCallback> callbacks = CommonUtil.copyToHashSet(mNotifier.serverNameListeners);
                for (STWServerNameCallback callback : callbacks) {
                    callback.onServerNameChanged(mValue);
                }
                break;
            }
            case 0: { // display name order updated
                // Code 0 sends the value to display name order listeners through
                // onDisplayNameOrderUpdated.
                final Set<STWDisplayNameOrderListener> listeners = CommonUtil.copyToHashSet(mNotifier.displayNameOrderListeners);
                for (STWDisplayNameOrderListener listener : listeners) {
                    listener.onDisplayNameOrderUpdated(mValue);
                }
                break;
            }
            default: { // user custom status changed
                // Any code other than 0 or 1, for example 2, ends here and goes to the custom
                // status listeners.
                final Set<STWUserCustomStatusCallback> listeners = CommonUtil.copyToHashSet(mNotifier.userCustomStatusListeners);
                for (STWUserCustomStatusCallback listener : listeners) {
                    listener.onUserCustomStatusChanged(mValue);
                }
                break;
            }
        }
    }
}
