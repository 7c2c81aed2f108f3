/*
 * Adapts a ContactDetailCallback result onto an optional STWContactDetailsCallback. A null contact
 * becomes a ContactsError with code 2, and the method stops there. A loaded contact goes to
 * onComplete, and then a FormItem built from this adapter is invoked. A failed request becomes a
 * ContactsError with code 4.
 */
package app.contact4;

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.FormItem;
import android.content.Context;

import app.contact.tasks.ContactDetailCallback;

import com.dormeren.smartms.lib.core.api.contact.ContactsError;
import com.dormeren.smartms.lib.core.api.contact.STWContactDetailsCallback;
import com.dormeren.smartms.lib.core.data.item.ContactItem;

import app.giphy.util.ContactsUpdater;

public final class ContactDetailsCallbackAdapter implements ContactDetailCallback {
    public final STWContactDetailsCallback callback;
    public final Context context;

    public ContactDetailsCallbackAdapter(STWContactDetailsCallback stwContactDetailsCallback, Context context) {
        this.callback = stwContactDetailsCallback;
        this.context = context;
    }

    @Override
    public final void onContactLoaded(ContactItem contactItem) {
        STWContactDetailsCallback stwContactDetailsCallback = this.callback;
        if (contactItem == null) {
            if (stwContactDetailsCallback != null) {
                stwContactDetailsCallback.onError(new ContactsError(2, "Contact not found"));
            }
            return;
        }
        if (stwContactDetailsCallback != null) {
            stwContactDetailsCallback.onComplete(contactItem);
        }
        // Reached only for a non-null contact, after onComplete has returned, and it runs even
        // when no target callback was given.
        new FormItem(this, 12).invoke();
    }

    @Override
    public final void onError() {
        STWContactDetailsCallback stwContactDetailsCallback = this.callback;
        if (stwContactDetailsCallback != null) {
            stwContactDetailsCallback.onError(new ContactsError(4, "Request failed"));
        }
    }
}
