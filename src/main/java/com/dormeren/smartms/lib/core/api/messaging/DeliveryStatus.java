/*
 * Source-retained IntDef of six delivery status codes: 0 to 4 run from success through read, and
 * pending is the only negative value, -1.
 */
package com.dormeren.smartms.lib.core.api.messaging;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({DeliveryStatus.DELIVERY_SUCCESS, DeliveryStatus.DELIVERY_FAIL, DeliveryStatus.DELIVERY_SERVER_SUCCESS,
        DeliveryStatus.DELIVERY_ACKNOWLEDGED, DeliveryStatus.DELIVERY_READ, DeliveryStatus.DELIVERY_PENDING})
@Retention(RetentionPolicy.SOURCE)
public @interface DeliveryStatus {

    int DELIVERY_SUCCESS = 0;
    int DELIVERY_FAIL = 1;
    int DELIVERY_SERVER_SUCCESS = 2;
    int DELIVERY_ACKNOWLEDGED = 3;
    int DELIVERY_READ = 4;
    int DELIVERY_PENDING = -1;

}
