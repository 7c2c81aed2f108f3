package com.ocetnik.timer;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Stand-in for the native module of react-native-background-timer (an npm package; no Maven
 * registry serves it). Only what the app's code calls: the React context and sendEvent, which
 * app.task.TaskDispatcher uses for the "backgroundTimer" tick.
 */
public class BackgroundTimerModule extends ReactContextBaseJavaModule {

    public final ReactContext reactContext;

    public BackgroundTimerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "RNBackgroundTimer";
    }

    /** Emits the event to JavaScript through the device event emitter, with no payload. */
    public void sendEvent(ReactContext reactContext, String eventName) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, null);
    }
}
