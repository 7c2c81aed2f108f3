/*
 * Listener that hides the contact call or shows it with a location, photo URI, caller number and
 * contact.
 */
package calling.ui;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact;

public interface ContactCallListener {
    void hideContactCall();

    void showContactCall(String location, String photoUri,String mCallerNumber,STWSingleContact singleContact);
}
