/*
 * Registers the Amplitude bridge with React Native: each request for native modules gets one new
 * Amplitude module bound to the given context, and no view managers are supplied.
 */
package app.amplitude;

import com.amplitude.reactnative.AmplitudeReactNativeModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AmplitudePackage implements ReactPackage {

    @Override
    public final List createNativeModules(ReactApplicationContext reactContext) {
        // A fresh list is built per call, so every context receives its own module instance.
        List modules = new ArrayList<>();
        modules.add(new AmplitudeReactNativeModule(reactContext));
        return modules;
    }

    @Override
    public final List createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
