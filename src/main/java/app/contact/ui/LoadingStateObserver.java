/*
 * A coroutine body that logs each loading flag it receives. It shows the activity's progress bar
 * while the flag is true and removes the bar from layout while it is false. Each value gets its
 * own instance, built by create and run at once by invoke.
 */
package app.contact.ui;

import android.util.Pair;
import android.view.View;

import kotlin.Unit;

import kotlin.ResultKt;


import com.dormeren.smartms.contact.activity.VCardSearchActivityKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

/** Shows the progress indicator while contacts are loading. */
public final class LoadingStateObserver extends SuspendLambda
        implements Function2<Object, Object, Object> {
    public boolean loading;
    public final VCardSearchActivityKt activity;

    public LoadingStateObserver(VCardSearchActivityKt VCardSearchActivityKt,
                         Continuation continuation) {
        super(2, continuation);
        this.activity = VCardSearchActivityKt;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        boolean loading = this.loading;
        STWLoggerHelper.LOGGER.i(Pair.create("VCardSearchActivityKt", "initObservers"), "CONTACT",
                text.StringFormatter.format(loading, " loading: ", " "));
        if (loading) {
            activity.getBinding().contentLayout.progressBar.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the bar takes up no space when nothing is loading.
            activity.getBinding().contentLayout.progressBar.setVisibility(View.GONE);
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        LoadingStateObserver loadingStateObserver = new LoadingStateObserver(activity, completion);
        // Unboxing here means a null Boolean fails in create, before invokeSuspend.
        loadingStateObserver.loading = (Boolean) value;
        return loadingStateObserver;
    }

    @Override
    public final Object invoke(Object v1, Object v2) {
        return ((LoadingStateObserver)create((Boolean) v1, (Continuation) v2)).invokeSuspend(Unit.INSTANCE);
    }
}
