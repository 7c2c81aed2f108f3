/*
 * Translates SettingsRequestCallback outcomes for a public-visibility change onto an optional
 * STWContactSettingRequestCallback. Success is forwarded directly. An error code and a failure
 * string each become a ContactsError with code 4 and a fixed message. A null target turns every
 * event into a no-op.
 */
package app.contact4;

import com.dormeren.smartms.lib.core.api.STWCallback;
import com.dormeren.smartms.lib.core.api.contact.ContactsError;
import com.dormeren.smartms.lib.core.api.contact.STWContactSettingRequestCallback;
import com.dormeren.smartms.lib.core.service.SettingsRequestCallback;

public final class ContactSettingCallbackAdapter implements SettingsRequestCallback {
    public final STWContactSettingRequestCallback callback;

    @Override
    public final void onErrorCode(int code) {
        STWCallback stwCallback = this.callback;
        if (stwCallback != null) {
            stwCallback.onError(new ContactsError(4, "An error has occurred when changing the user public visibility"));
        }
    }

    public ContactSettingCallbackAdapter(STWContactSettingRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess() {
        STWContactSettingRequestCallback callback = this.callback;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public final void onFailure(String string) {
        STWCallback callback = this.callback;
        if (callback != null) {
            callback.onError(new ContactsError(4, "Cannot change the user public visibility : request failed"));
        }
    }
}
