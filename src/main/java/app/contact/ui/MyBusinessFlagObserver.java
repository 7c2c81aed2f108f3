/*
 * A coroutine body that logs the allowed flag it receives and, when the flag is false, sends the
 * user back to the main activity. A true value changes nothing. create unboxes the value into a
 * fresh instance and invoke runs it at once.
 */
package app.contact.ui;

import logging.LogHelper;
import android.util.Pair;

import kotlin.Unit;
import app.util.CommonUtil;

import kotlin.ResultKt;


import com.dormeren.smartms.contact.activity.MBContactSelectionActivity;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

/** Leaves the screen when My Business is not allowed. */
public final class MyBusinessFlagObserver extends SuspendLambda
        implements Function2<Object, Object, Object> {
    public boolean myBusinessAllowed;
    public final MBContactSelectionActivity activity;

     public MyBusinessFlagObserver(MBContactSelectionActivity activity,
                                  Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        boolean p1 = this.myBusinessAllowed;
        LogHelper.logValue("isMyBusinessAllowed: ", p1, STWLoggerHelper.LOGGER,
                Pair.create("MBContactSelectionActivity", "initObservers"), "CONTACT");
        // Only the false case acts, so repeated true values leave the screen as it is.
        if (!p1) {
            CommonUtil.backToMainActivity(activity);
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        MyBusinessFlagObserver myBusinessFlagObserver = new MyBusinessFlagObserver(activity, completion);
        myBusinessFlagObserver.myBusinessAllowed = (Boolean) value;
        return myBusinessFlagObserver;
    }

    @Override
    public final Object invoke(Object v1, Object v2) {
        return ((MyBusinessFlagObserver)create((Boolean) v1, (Continuation) v2)).invokeSuspend(Unit.INSTANCE);
    }
}
