/*
 * Bridges a raw geolocation callback to the country-code listener by casting the accepted object
 * to a String. A blank value is reported as error code 17 and anything else goes to onComplete
 * unchanged; with a null listener both outcomes are dropped.
 */
package app.geolocation;

import geolocation2.Callback2;

import app.media.StringUtil;

import com.dormeren.smartms.lib.core.api.geolocation.GeolocationError;
import com.dormeren.smartms.lib.core.api.geolocation.STWRequestCountryCodeListener;

public final class CountryCodeCallbackAdapter implements Callback2 {

    public final STWRequestCountryCodeListener listener;

    public CountryCodeCallbackAdapter(STWRequestCountryCodeListener listener) {
        this.listener = listener;
    }

    @Override
    public final void accept(Object o) {
        String value = (String) o;

        if (StringUtil.isBlank(value)) {
            if (this.listener != null) {
                this.listener.onError(new GeolocationError(17, "Result is empty"));
            }
        } else if (this.listener != null) {
            this.listener.onComplete(value);
        }
    }
}
