/*
 * A callback contract with one method that receives a VoipActionCallback when an action is
 * performed.
 */
package contact.listener;

import calling.ui.BaseCallback;

import app.voip5.VoipActionCallback;

public interface ContactActionListener extends BaseCallback {
    void onActionPerformed(VoipActionCallback callback);
}
