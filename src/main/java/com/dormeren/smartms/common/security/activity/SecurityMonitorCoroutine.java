package com.dormeren.smartms.common.security.activity;

import com.google.crypto.tink.shaded.protobuf.o0_2;

public final class SecurityMonitorCoroutine extends dm.i_2 implements lm.c_2 {
    public final BaseSecurityActivity activity;
    public Object scope;

    public SecurityMonitorCoroutine(BaseSecurityActivity activity, bm.d_2 continuation) {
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
        Cn.E_2.u(scope, null, null, new SecuredFlowCCollector(this.activity, null), 3);

        return Xl.m_2.a;
    }

    @Override
    public final bm.d_2 create(Object obj, bm.d_2 continuation) {
        SecurityMonitorCoroutine securityMonitorCoroutine = new SecurityMonitorCoroutine(activity, continuation);
        // Stores the launch scope so invokeSuspend can start the collector in it.
        securityMonitorCoroutine.scope = obj;
        return securityMonitorCoroutine;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Xl.m_2 unit = Xl.m_2.a;
        SecurityMonitorCoroutine coroutine = (SecurityMonitorCoroutine) create((Cn.B_2) obj, (bm.d_2) obj2);
        // Runs the body immediately; the result is always unit.
        coroutine.invokeSuspend(unit);

        return unit;
    }
}
