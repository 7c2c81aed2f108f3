/*
 * Receives each React Native marker and hands its constant, tag and instance key unchanged to the
 * static PerformanceModule.b.
 */
package app.perf.events;

import com.facebook.react.bridge.ReactMarker;
import com.facebook.react.bridge.ReactMarkerConstants;
import com.oblador.performance.PerformanceModule;

public final class PerformanceMarkerListener implements ReactMarker.MarkerListener {
    @Override // com.facebook.react.bridge.ReactMarker.MarkerListener
    public final void logMarker(ReactMarkerConstants reactMarkerConstants, String tag, int instanceKey) {
        PerformanceModule.b(reactMarkerConstants, tag, instanceKey);
    }
}
