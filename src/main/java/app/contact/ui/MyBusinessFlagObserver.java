package app.contact.ui;

import android.util.Pair;

import app.lazy.UnitValue;
import app.util.CommonUtil;

import com.google.crypto.tink.shaded.protobuf.o0_2;

import com.horcrux.svg.g0_2;

import com.dormeren.smartms.contact.activity.MBContactSelectionActivity;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import coroutines.Continuation;

import coroutines.jvm.SuspendLambda;

import functions.Function2;

/** Leaves the screen when My Business is not allowed. */
public final class MyBusinessFlagObserver extends SuspendLambda
        implements Function2 {
    public boolean myBusinessAllowed;
    public final MBContactSelectionActivity activity;

     public MyBusinessFlagObserver(MBContactSelectionActivity activity,
                                  Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        o0_2.A($result);
        boolean p1 = this.myBusinessAllowed;
        g0_2.x("isMyBusinessAllowed: ", p1, STWLoggerHelper.LOGGER,
                Pair.create("MBContactSelectionActivity", "initObservers"), "CONTACT");
        // Only a false flag leaves the screen; true is just logged.
        if (!p1) {
            CommonUtil.backToMainActivity(activity);
        }
        return UnitValue.INSTANCE;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        MyBusinessFlagObserver myBusinessFlagObserver = new MyBusinessFlagObserver(activity, completion);
        // Unboxing fails with NullPointerException if the flow emits null.
        myBusinessFlagObserver.myBusinessAllowed = (Boolean) value;
        return myBusinessFlagObserver;
    }

    @Override
    public final Object invoke(Object v1, Object v2) {
        // Every emission gets a fresh observer carrying the emitted flag, which is then run to
        // completion.
        return ((MyBusinessFlagObserver)create((Boolean) v1, (Continuation) v2)).invokeSuspend(UnitValue.INSTANCE);
    }
}
