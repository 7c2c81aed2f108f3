/*
 * A callback contract that receives a VoipActionCallback when search results arrive.
 */
package contact.listener;

import calling.ui.BaseCallback;

import app.voip5.VoipActionCallback;

public interface ContactSearchListener extends BaseCallback {
    void onSearchResults(VoipActionCallback callback);
}
