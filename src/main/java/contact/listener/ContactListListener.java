/*
 * A single-method contract, not based on BaseCallback, that receives a VoipActionCallback when
 * contacts load.
 */
package contact.listener;

import app.voip5.VoipActionCallback;

public interface ContactListListener {
    void onContactsLoaded(VoipActionCallback callback);
}
