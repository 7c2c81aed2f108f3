/*
 * Turns the boolean outcome of a tracking-rule change into a call on the callback: true calls
 * success, false reports error code 9 with a generic message, and a null callback makes both
 * branches do nothing.
 */
package app.geolocation;

import com.dormeren.smartms.lib.core.api.geolocation.ChangeTrackingRuleCallback;
import com.dormeren.smartms.lib.core.api.geolocation.GeolocationError;

public final class ChangeTrackingRuleCallbackHelper {

    public final ChangeTrackingRuleCallback callback;

    public ChangeTrackingRuleCallbackHelper(ChangeTrackingRuleCallback callback) {
        this.callback = callback;
    }

    public final void deliverResult(boolean result) {
        if (result) {
            if (this.callback != null) {
                this.callback.success();
            }
        } else if (this.callback != null) {
            this.callback.onError(new GeolocationError(9, "An error has occurred"));
        }
    }
}
