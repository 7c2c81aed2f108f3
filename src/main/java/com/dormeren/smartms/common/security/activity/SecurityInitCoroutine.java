package com.dormeren.smartms.common.security.activity;

import com.google.crypto.tink.shaded.protobuf.o0_2;

public final class SecurityInitCoroutine extends dm.i_2 implements lm.c_2 {
    public final OpenIdActivity activity;
    public Object scope;

    public SecurityInitCoroutine(OpenIdActivity activity, bm.d_2 continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        cm.a_2 suspended = cm.a_2.COROUTINE_SUSPENDED;
        o0_2.A(obj);
        // The scope is set by create and is required here; every child below launches in it.
        Cn.B_2 scope = (Cn.B_2) this.scope;
        OpenIdActivity activity = this.activity;
        // Launches five independent children in the same scope, so they run concurrently and share
        // its cancellation.
        Cn.E_2.u(scope, null, null, new OpenIdStartLoginLauncher(activity, null), 3);
        Cn.E_2.u(scope, null, null, new CreatedLifecycleSuspendLambda(activity, null), 3);
        Cn.E_2.u(scope, null, null, new OpenIdConfirmLoginWhenCreated(activity, null),
                3);
        Cn.E_2.u(scope, null, null, new OpenIdEndSessionWhenResumed(activity, null), 3);
        Cn.E_2.u(scope, null, null, new OpenIdSessionExpiredWhenCreated(activity, null),
                3);

        return Xl.m_2.a;
    }

    @Override
    public final bm.d_2 create(Object obj, bm.d_2 continuation) {
        SecurityInitCoroutine coroutine = new SecurityInitCoroutine(this.activity, continuation);
        // Keeps the launch scope so invokeSuspend can start its children in it.
        coroutine.scope = obj;
        return coroutine;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Xl.m_2 unit = Xl.m_2.a;
        SecurityInitCoroutine coroutine = (SecurityInitCoroutine) create((Cn.B_2) obj,
                (bm.d_2) obj2);
        // Runs the body immediately; the result is always unit.
        coroutine.invokeSuspend(unit);

        return unit;
    }
}
