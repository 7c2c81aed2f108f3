/*
 * Forwards error reports to JavaScript: each call to logError packs the tag and message into a
 * native map and emits it as a device event through the held Amplitude module's React context.
 */
package app.amplitude;

import logging.ErrorLogger;

import com.amplitude.reactnative.AmplitudeReactNativeModule;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public final class AmplitudeErrorLogger implements ErrorLogger {
    public final AmplitudeReactNativeModule module;

    public AmplitudeErrorLogger(AmplitudeReactNativeModule module1) {
        super();
        this.module = module1;
    }

    @Override
    public final void logError(String tag, String message) {
        WritableNativeMap event = new WritableNativeMap();
        event.putString("tag", tag);
        event.putString("message", message);
        // The event name "AmplitudeLogError" is what JavaScript listeners must subscribe to, and
        // the map keys "tag" and "message" are the fields they read.
        this.module.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("AmplitudeLogError", event);
    }
}
