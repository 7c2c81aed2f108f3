/*
 * Runnable that carries one of two deferred actions, picked by mode: mode 0 starts an emergency
 * geolocation for the payload read as a String, and any other mode tells each listener in an
 * AccountManager's logoutCallbacks that the send method changed. The enabled and secure flags are
 * passed through to whichever action runs.
 */
package app.account.events;

import app.media.CommonUtil;
import account.AccountManager;
import core.SdkEnvironment;
import geolocation2.GeolocManager;

import com.dormeren.smartms.lib.core.api.account.settings.STWExternalUserListener;

import java.util.Iterator;

public final class SettingsNotifyTask implements Runnable {

    public final int mode;
    public final Object payload;
    public final boolean enabled;
    public final boolean secure;

    public SettingsNotifyTask(Object payload, boolean enabled, boolean secure, int mode) {
        this.mode = mode;
        this.payload = payload;
        this.enabled = enabled;
        this.secure = secure;
    }

    @Override
    public void run() {
        // Only 0 is matched here; every other value takes the listener path, so the payload must
        // be a String for mode 0 and an AccountManager otherwise, or the cast throws
        // ClassCastException.
        switch (this.mode) {
            case 0:
                // The fourth argument is fixed at false, while enabled and secure fill the third
                // and fifth positions.
                GeolocManager.getInstance().launchEmergencyGeolocation(
                        SdkEnvironment.sdkState.context,
                        (String) this.payload,
                        this.enabled,
                        false,
                        this.secure);
                return;
            default:
                Iterator iterator =
                        CommonUtil.copyToHashSet(((AccountManager) this.payload).logoutCallbacks)
                                .iterator();
                while (iterator.hasNext()) {
                    // Each element of logoutCallbacks must implement STWExternalUserListener, or
                    // this cast throws and the remaining listeners are not called.
                    STWExternalUserListener listener = (STWExternalUserListener) iterator.next();
                    listener.onSendMethodChanged(this.enabled, this.secure);
                }
        }
    }
}
