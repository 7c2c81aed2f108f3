package com.dormeren.smartms.lib.core.api.geolocation;

import com.dormeren.smartms.lib.core.api.Error;
import com.dormeren.smartms.lib.core.api.STWCallback;

/**
 * Told whether changing a tracking rule succeeded.
 */
public interface ChangeTrackingRuleCallback extends STWCallback<Error> {

    void success();
}
