package calling.ui;

import androidx.lifecycle.L_2;

import app.callstate.CallMarker;

/**
 * Implementers must also supply every BaseCallback method.
 */
public interface AmbientStoppedContract extends BaseCallback {
    void setTitle(String title);

    void observeData(CallMarker marker, L_2 data);
}
