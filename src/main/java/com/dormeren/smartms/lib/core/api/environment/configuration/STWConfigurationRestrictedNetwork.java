/*
 * Names the three restricted network modes as ints 1 to 3 for lint-checked parameters.
 */
package com.dormeren.smartms.lib.core.api.environment.configuration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The restricted network values
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({STWConfigurationRestrictedNetwork.NONE, STWConfigurationRestrictedNetwork.CBS, STWConfigurationRestrictedNetwork.MCX})
public @interface STWConfigurationRestrictedNetwork {
    // NONE is 1, not 0, so an unset int field matches no mode.
    int NONE = 1;
    int CBS = 2;
    int MCX = 3;
}
