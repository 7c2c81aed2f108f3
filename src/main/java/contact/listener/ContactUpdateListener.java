package contact.listener;

import callback.BaseCallback;

import app.voip5.VoipActionCallback;

/**
 * Notified when a contact update happens.
 */
public interface ContactUpdateListener extends BaseCallback {
    void onUpdate(VoipActionCallback callback);
}
