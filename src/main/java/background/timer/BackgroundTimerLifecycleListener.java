/*
 * Releases the module's wake lock when the React host is destroyed, checking isHeld first; resume
 * and pause are left empty, so the listener acts only on destruction.
 */
package background.timer;

import com.facebook.react.bridge.LifecycleEventListener;
import com.ocetnik.timer.BackgroundTimerModule;

final public class BackgroundTimerLifecycleListener implements LifecycleEventListener {
    public final BackgroundTimerModule module;

    public BackgroundTimerLifecycleListener(BackgroundTimerModule module) {
        this.module = module;
    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostDestroy() {
        BackgroundTimerModule module = this.module;
        if (module.wakeLock.isHeld()) {
            module.wakeLock.release();
        }
    }
}
