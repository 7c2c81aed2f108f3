package com.dormeren.smartms.common.security.activity;

import android.content.Intent;

import com.google.crypto.tink.shaded.protobuf.o0_2;

public final class SessionExpiredCoroutine extends dm.i_2 implements lm.c_2 {
    public final OpenIdActivity activity;
    public final Intent intent;

    public SessionExpiredCoroutine(OpenIdActivity activity, Intent intent, bm.d_2 continuation) {
        super(2, continuation);
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        cm.a_2 suspended = cm.a_2.COROUTINE_SUSPENDED;
        // The incoming result is checked before any work, so a failed resume stops here.
        o0_2.A(obj);
        // Forwards the stored intent to the activity's session-expired handler with no suspension
        // point.
        OpenIdActivity._access$handleOpenIdSessionExpired(this.activity , this.intent);

        return Xl.m_2.a;
    }

    @Override
    public final bm.d_2 create(Object obj, bm.d_2 continuation) {
        // A fresh instance is created per launch so each run carries its own continuation.
        return new SessionExpiredCoroutine(activity, intent, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Xl.m_2 unit = Xl.m_2.a;
        SessionExpiredCoroutine coroutine = (SessionExpiredCoroutine) create((Cn.B_2) obj,
                (bm.d_2) obj2);
        // Runs the body immediately; the result is always unit, never a suspended marker.
        coroutine.invokeSuspend(unit);

        return unit;
    }
}
