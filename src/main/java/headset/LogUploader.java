package headset;

import com.dormeren.smartms.lib.core.api.account.settings.STWUserAvailabilityListener;

import java.util.HashSet;
import java.util.Set;

import tf.AccountSettingsNotifier;

/**
 * Runs on the task executor and hands one int value to the listener set chosen by mWhat; code 12
 * is a user availability change. The listeners are iterated over a copy, so one may unregister
 * itself from its callback.
 */
public final class LogUploader implements Runnable {
    public final int mValue;
    public final int mWhat;
    public final AccountSettingsNotifier mNotifier;

    public LogUploader(int value, int what, AccountSettingsNotifier notifier) {
        mValue = value;
        mWhat = what;
        mNotifier = notifier;
    }

    @Override
    public void run() {
        if (mWhat == 12) {
            @SuppressWarnings("unchecked")
            final Set<STWUserAvailabilityListener> listeners = new HashSet<>(mNotifier.userAvailabilityListeners);
            for (STWUserAvailabilityListener listener : listeners) {
                listener.onUserAvailabilityChanged(mValue);
            }
        }
    }
}
