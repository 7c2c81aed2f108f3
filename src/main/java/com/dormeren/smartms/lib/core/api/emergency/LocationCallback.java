package com.dormeren.smartms.lib.core.api.emergency;

import android.location.Location;

/**    A {@link LocationCallback} provides the current user location
 */
@Deprecated
public interface LocationCallback {

    /**     Method provided to retrieve the current user location
     * @return {@link Location}, current user location
     */
    Location getCurrentLocation();

    /**
     * Returns a key string; the shown code gives no rule for its use or whether it may be null.
     */
    String getSiteExtraKey();
}
