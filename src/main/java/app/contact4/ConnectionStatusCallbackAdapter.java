/*
 * Bridges SubscriberStatusCallback events onto the held STWSubscriberConnectionStatusCallback. A
 * technical-status result is logged and forwarded to onComplete with the same boolean. A failure
 * is logged as a warning and turned into a ContactsError with code 4 and a fixed message.
 */
package app.contact4;

import android.util.Pair;

import app.contacts4.SubscriberStatusCallback;

import com.dormeren.smartms.lib.core.api.STWCallback;
import com.dormeren.smartms.lib.core.api.contact.ContactsError;
import com.dormeren.smartms.lib.core.api.contact.STWSubscriberConnectionStatusCallback;
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationTextHelper;
import com.dormeren.smartms.lib.logger.Logger;

public final class ConnectionStatusCallbackAdapter implements SubscriberStatusCallback {
    /**
     * May be null. Each handler checks it first, so a null target makes both events do nothing,
     * not even log.
     */
    public final STWSubscriberConnectionStatusCallback callback;

    @Override
    public final void onError() {
        STWCallback stwCallback = this.callback;
        if (stwCallback != null) {
            Logger.w(Pair.create("STWContactManager", "onError"), "CONTACT", "Request failed");
            stwCallback.onError(new ContactsError(4, "Request failed"));
        }
    }

    public ConnectionStatusCallbackAdapter(STWSubscriberConnectionStatusCallback stwSubscriberConnectionStatusCallback) {
        this.callback = stwSubscriberConnectionStatusCallback;
    }

    @Override
    public final void onTechnicalStatus(boolean z) {
        STWSubscriberConnectionStatusCallback stwSubscriberConnectionStatusCallback = this.callback;
        if (stwSubscriberConnectionStatusCallback != null) {
            Logger.i(Pair.create("STWContactManager", "onSuccess"), "CONTACT", ConfigurationTextHelper.translate("isTechnicalDisconnected = ", z));
            stwSubscriberConnectionStatusCallback.onComplete(z);
        }
    }
}
