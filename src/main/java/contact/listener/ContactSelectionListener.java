/*
 * A callback contract that receives a VoipActionCallback whenever the selection changes.
 */
package contact.listener;

import calling.ui.BaseCallback;

import app.voip5.VoipActionCallback;

public interface ContactSelectionListener extends BaseCallback {
    void onSelectionChanged(VoipActionCallback callback);
}
