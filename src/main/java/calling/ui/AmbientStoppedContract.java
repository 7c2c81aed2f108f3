package calling.ui;

import androidx.lifecycle.LifecycleOwner;

import app.callstate.CallMarker;

/**
 * Implementers must also supply every BaseCallback method.
 */
public interface AmbientStoppedContract extends BaseCallback {
    void setTitle(String title);

    void observeData(CallMarker marker, LifecycleOwner data);
}
