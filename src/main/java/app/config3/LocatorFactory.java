/*
 * Builds a Locator with fixed update and retry settings and holds the map provider used to parse
 * place searches.
 */
package app.config3;

import app.util.GoogleLocatorConfig;

import android.content.Context;

import com.dormeren.smartms.lib.core.api.environment.location.ILocationScan;
import com.dormeren.smartms.lib.core.api.environment.location.Locator;
import com.dormeren.smartms.lib.googlemap.GoogleMapProvider;

public abstract class LocatorFactory {
    /**
     * Read without a null check in MapLocationCallback.onResponse, so it must be set before a
     * non-empty response arrives.
     */
    public static GoogleMapProvider mapProvider;

    public static Locator createLocator(Context context, ILocationScan iLocationScan) {
        return new Locator.Builder().setData("").setLocationListener(iLocationScan).setLocatorConfig(new GoogleLocatorConfig(context)).setLocationUpdatesDelay(3000L).setMaxAttemptsLocation(2).setUseAdditionalAttempts(true).build();
    }
}
