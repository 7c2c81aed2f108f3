/*
 * A callback contract with one method that receives a VoipActionCallback for each event.
 */
package contact.listener;

import calling.ui.BaseCallback;

import app.voip5.VoipActionCallback;

public interface ContactEventListener extends BaseCallback {
    void onEvent(VoipActionCallback callback);
}
