/*
 * Base callbacks plus showing an instant contact message and binding participant updates from a
 * call marker to a lifecycle owner.
 */
package calling.ui;

import androidx.lifecycle.LifecycleOwner;

import app.callstate.CallMarker;

public interface AmbientStoppedContract extends BaseCallback {
    void showInstantUpdate(String contactMessage);

    void onParticipantUpdate(CallMarker marker, LifecycleOwner lifecycleOwner);
}
