package com.dormeren.smartms.common.security.activity;

import com.google.crypto.tink.shaded.protobuf.o0_2;

public final class SecurityStatusStarterCoroutine extends dm.i_2 implements lm.c_2 {
    public final BaseSecurityActivity activity;
    public Object scope;

    public SecurityStatusStarterCoroutine(BaseSecurityActivity activity, bm.d_2 continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        cm.a_2 suspended = cm.a_2.COROUTINE_SUSPENDED;
        o0_2.A(obj);
        Cn.B_2 scope = (Cn.B_2) this.scope;
        // Starts collection as a child of the given scope, so it ends when that scope is
        // cancelled.
        Cn.E_2.u(scope, null, null, new SecuredFlowDCollector(this.activity, null), 3);

        return Xl.m_2.a;
    }

    @Override
    public final bm.d_2 create(Object obj, bm.d_2 continuation) {
        SecurityStatusStarterCoroutine coroutine = new SecurityStatusStarterCoroutine(activity,
                continuation);
        // Stores the launch scope so invokeSuspend can start the collector in it.
        coroutine.scope = obj;
        return coroutine;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Xl.m_2 unit = Xl.m_2.a;
        SecurityStatusStarterCoroutine coroutine = (SecurityStatusStarterCoroutine) create(
                (Cn.B_2) obj, (bm.d_2) obj2);
        // Runs the body immediately; the result is always unit.
        coroutine.invokeSuspend(unit);

        return unit;
    }
}
