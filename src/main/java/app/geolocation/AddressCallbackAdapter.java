/*
 * Adapts a raw geolocation callback to the address listener: the accepted object is cast to a
 * String, a blank one is turned into an error and any other one is delivered as the completed
 * address.
 */
package app.geolocation;

import geolocation2.Callback2;

import app.media.StringUtil;

import com.dormeren.smartms.lib.core.api.geolocation.GeolocationError;
import com.dormeren.smartms.lib.core.api.geolocation.STWRequestAddressListener;

public final class AddressCallbackAdapter implements Callback2 {

    public final STWRequestAddressListener listener;

    public AddressCallbackAdapter(STWRequestAddressListener listener) {
        this.listener = listener;
    }

    @Override
    public final void accept(Object o) {
        String result = (String) o;
        
        // A blank result, as judged by StringUtil.isBlank, is reported as error code 3 and is not
        // passed on; with a null listener both outcomes are dropped silently.
        if (StringUtil.isBlank(result)) {
            if (this.listener != null) {
                this.listener.onError(new GeolocationError(3, "There is no result for this position"));
            }
        } else if (this.listener != null) {
            this.listener.onComplete(result);
        }
    }
}
