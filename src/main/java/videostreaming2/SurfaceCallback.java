/*
 * Single-method callback handed an STWSurfaceView; lambdas can implement it.
 */
package videostreaming2;

import com.dormeren.smartms.lib.core.network.voip.STWSurfaceView;

public interface SurfaceCallback {
    void onSurfaceReady(STWSurfaceView stwSurfaceView);
}
