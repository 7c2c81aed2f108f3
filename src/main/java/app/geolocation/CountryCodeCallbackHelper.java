/*
 * Delivers a country code straight to its listener, without the Callback2 cast, using the same
 * rule as the adapter form: blank codes become error 17 and all others go to onComplete.
 */
package app.geolocation;

import app.media.StringUtil;

import com.dormeren.smartms.lib.core.api.geolocation.GeolocationError;
import com.dormeren.smartms.lib.core.api.geolocation.STWRequestCountryCodeListener;

public final class CountryCodeCallbackHelper {

    public final STWRequestCountryCodeListener listener;

    public CountryCodeCallbackHelper(STWRequestCountryCodeListener listener) {
        this.listener = listener;
    }

    /**
     * A null listener makes this method a no-op for both the error and the success case.
     */
    public final void deliverCountryCode(String countryCode) {

    if (StringUtil.isBlank(countryCode)) {
        if (this.listener != null) {
            this.listener.onError(
                    new GeolocationError(17, "Result is empty")
            );
        }
    } else if (this.listener != null) {
        this.listener.onComplete(countryCode);
    }
 }
}
