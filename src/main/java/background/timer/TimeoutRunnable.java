/*
 * Runnable that, when run, emits a backgroundTimer.timeout event carrying its timer id to
 * JavaScript through the module's React context.
 */
package background.timer;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ocetnik.timer.BackgroundTimerModule;

public final class TimeoutRunnable implements Runnable {
    public final BackgroundTimerModule module;
    public final int timerId;

    /**
     * The timer id is fixed at construction, so one instance always reports the same id.
     */
    public TimeoutRunnable(BackgroundTimerModule module, int timerId) {
        this.module = module;
        this.timerId = timerId;
    }

    //
    // Emits the timeout event to JS only while a Catalyst instance is active.
    //
    @Override
    public void run() {
        BackgroundTimerModule module = this.module;
        if (module.getReactApplicationContext().hasActiveCatalystInstance()) {
            // With no active instance the event is dropped here, not queued or retried.
            module.getReactApplicationContext().getJSModule(
                    DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("backgroundTimer.timeout", timerId);
        }
    }
}
