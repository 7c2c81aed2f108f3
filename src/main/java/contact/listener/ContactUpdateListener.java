/*
 * A callback contract that receives a VoipActionCallback on each update.
 */
package contact.listener;

import calling.ui.BaseCallback;

import app.voip5.VoipActionCallback;

public interface ContactUpdateListener extends BaseCallback {
    void onUpdate(VoipActionCallback callback);
}
