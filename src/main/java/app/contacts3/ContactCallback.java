/*
 * Callbacks a contact picker reports through: a contact picked or removed along with its number
 * type, cancel and dismiss, and attaching or detaching a no-argument listener. These come on top
 * of BaseCallback.
 */
package app.contacts3;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact;

import calling.ui.BaseCallback;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface ContactCallback extends BaseCallback {
    void onContactSelected(STWSingleContact contact, String numberType);

    void onContactRemoved(STWSingleContact contact, String numberType);

    void onCancel();

    void onDismiss();

    void onListenerAttached(Function0<Unit> callback);

    void onListenerDetached(Function0<Unit> callback);
}
