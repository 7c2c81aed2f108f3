/*
 * A callback contract that receives a VoipValueCallback both when contact details first load and
 * when they are updated.
 */
package contact.listener;

import calling.ui.BaseCallback;

import app.voip5.VoipValueCallback;

public interface ContactDetailListener extends BaseCallback {
    void onDetailsLoaded(VoipValueCallback callback);

    void onDetailsUpdated(VoipValueCallback callback);
}
