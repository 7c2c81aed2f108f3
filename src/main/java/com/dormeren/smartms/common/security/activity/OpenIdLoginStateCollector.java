/*
 * Flow collector that takes each login-confirmation state emitted to it, casts it to F0_2, logs an
 * info entry under the OpenID tag, and hands the state to the OpenIdActivity login-confirmation
 * handler.
 */
package com.dormeren.smartms.common.security.activity;

import Al.F0_2;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import kotlin.Unit;

public final class OpenIdLoginStateCollector implements kotlinx.coroutines.flow.FlowCollector {
    public final OpenIdActivity activity;

    public OpenIdLoginStateCollector(OpenIdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object emit(Object value, kotlin.coroutines.Continuation continuation) {
        // A value of any other type throws ClassCastException before anything is logged.
        F0_2 state = (F0_2) value;
        STWLoggerHelper.LOGGER.i(Pair.create("OpenIdActivity", "onCreate"), "OpenID",
                " openIDConfirmLoginState");
        OpenIdActivity._access$handleOpenIdLoginConfirmation(activity, state);

        // Returning Unit completes emit without suspending.
        return Unit.INSTANCE;
    }
}
