/*
 * Source-retained StringDef of eight reason codes; each constant's value is identical to its name,
 * so a code read as text maps back to its constant by name without a lookup table.
 */
package com.dormeren.smartms.lib.core.api.messaging;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({DeliveryReason.RECIPIENT_QUOTA_MESSAGE, DeliveryReason.RECIPIENT_QUOTA_ATTACHMENT, DeliveryReason.CUG_PERMISSION,
        DeliveryReason.USER_FALSE, DeliveryReason.RETRY_LIMIT_REACHED, DeliveryReason.INVALID_MESSAGE, DeliveryReason.REJECTED_BY_FILTERING_SYSTEM, DeliveryReason.INTERNAL_ERROR})
@Retention(RetentionPolicy.SOURCE)
public @interface DeliveryReason {

    String RECIPIENT_QUOTA_MESSAGE = "RECIPIENT_QUOTA_MESSAGE";
    String RECIPIENT_QUOTA_ATTACHMENT = "RECIPIENT_QUOTA_ATTACHMENT";
    String CUG_PERMISSION = "CUG_PERMISSION";
    String USER_FALSE = "USER_FALSE";
    String RETRY_LIMIT_REACHED = "RETRY_LIMIT_REACHED";
    String INVALID_MESSAGE = "INVALID_MESSAGE";
    String REJECTED_BY_FILTERING_SYSTEM = "REJECTED_BY_FILTERING_SYSTEM";
    // A new reason must also be listed in the StringDef above, or lint rejects it wherever
    // DeliveryReason is annotated.
    String INTERNAL_ERROR = "INTERNAL_ERROR";

}
