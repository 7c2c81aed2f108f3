/*
 * Receives each flow value as a ViewState, logs the event under the "OpenID" tag, and passes the
 * state to the activity's login-completion handling through a static accessor on OpenIdActivity.
 * emit returns Unit as soon as that call returns.
 */
package com.dormeren.smartms.common.security.activity;

import app.dispatch3.ViewState;
import kotlinx.coroutines.flow.FlowCollector;
import android.util.Pair;

import kotlin.Unit;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import kotlin.coroutines.Continuation;

public final class OpenIdCompleteLoginHandler implements FlowCollector {
    public final OpenIdActivity activity;

    public OpenIdCompleteLoginHandler(OpenIdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        // The cast throws ClassCastException if the flow emits anything other than a ViewState.
        // Unlike the start handler, the log line leaves out the state's value.
        ViewState viewState2 = (ViewState) obj;
        STWLoggerHelper.LoggerDelegate stwLoggerHelper = STWLoggerHelper.LOGGER;
        stwLoggerHelper.i(Pair.create("OpenIdActivity", "onCreate"), "OpenID", " openIDCompleteLoginState");
        OpenIdActivity._access$handleOpenIdLoginCompletion(this.activity, viewState2);
        return Unit.INSTANCE;
    }
}
