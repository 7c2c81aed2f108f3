/*
 * Adapts a ContactDetailCallback result for a contact group onto an optional
 * STWGroupDetailsCallback. A null item becomes a ContactsError with code 2, and the method stops
 * there. A loaded item goes to onComplete, and then a FormItem built from this adapter is invoked.
 * A failed request becomes a ContactsError with code 4.
 */
package app.contact4;

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.FormItem;
import android.content.Context;

import app.contact.tasks.ContactDetailCallback;

import com.dormeren.smartms.lib.core.api.contact.ContactsError;
import com.dormeren.smartms.lib.core.api.contact.STWGroupDetailsCallback;
import com.dormeren.smartms.lib.core.data.item.ContactItem;

import app.giphy.util.ContactsUpdater;

public final class GroupDetailsCallbackAdapter implements ContactDetailCallback {
    public final STWGroupDetailsCallback callback;
    public final Context context;

    public GroupDetailsCallbackAdapter(STWGroupDetailsCallback stwGroupDetailsCallback, Context context) {
        this.callback = stwGroupDetailsCallback;
        this.context = context;
    }

    @Override
    public final void onContactLoaded(ContactItem contactItem) {
        STWGroupDetailsCallback stwGroupDetailsCallback = this.callback;
        if (contactItem == null) {
            if (stwGroupDetailsCallback != null) {
                stwGroupDetailsCallback.onError(new ContactsError(2, "Contact group not found"));
            }
            return;
        }
        if (stwGroupDetailsCallback != null) {
            stwGroupDetailsCallback.onComplete(contactItem);
        }
        // Reached only for a non-null item, after onComplete has returned, and it runs even when
        // no target callback was given.
        new FormItem(this, 12).invoke();
    }

    @Override
    public final void onError() {
        STWGroupDetailsCallback stwGroupDetailsCallback = this.callback;
        if (stwGroupDetailsCallback != null) {
            stwGroupDetailsCallback.onError(new ContactsError(4, "Request failed"));
        }
    }
}
