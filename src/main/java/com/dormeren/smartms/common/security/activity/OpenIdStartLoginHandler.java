/*
 * Receives each flow value as a ViewState, logs it together with the state's string form, and
 * forwards it to the activity's login-start handling through a static accessor on OpenIdActivity.
 * emit then returns Unit.
 */
package com.dormeren.smartms.common.security.activity;

import app.dispatch3.ViewState;
import kotlinx.coroutines.flow.FlowCollector;
import android.util.Pair;

import kotlin.Unit;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import kotlin.coroutines.Continuation;

public final class OpenIdStartLoginHandler implements FlowCollector {
    public final OpenIdActivity activity;

    public OpenIdStartLoginHandler(OpenIdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        ViewState viewState = (ViewState) obj;
        STWLoggerHelper.LoggerDelegate stwLoggerHelper = STWLoggerHelper.LOGGER;
        // String concatenation calls toString on the state and prints "null" if the flow emits
        // null.
        stwLoggerHelper.i(Pair.create("OpenIdActivity", "onCreate"), "OpenID", " openIDStartLoginState state = " + viewState);
        OpenIdActivity._access$handleOpenIdLoginStart(this.activity, viewState);
        return Unit.INSTANCE;
    }
}
