package app.process3;

import app.processform.ProcessFormBackPressedCallback;

/**
 * Coroutine body that calls the callback with TRUE as its first argument and the stored enabled
 * flag as its second.
 */
public final class EnabledToggleInvoker extends dm.i_2 implements lm.c_2 {

    public final lm.c_2 callback;

    public final boolean enabled;

    public EnabledToggleInvoker(ProcessFormBackPressedCallback callback, boolean enabled, bm.d_2 completion) {
        super(2, completion);
        this.callback = callback;
        this.enabled = enabled;
    }

    public final bm.d_2 create(Object obj, bm.d_2 completion) {
        return new EnabledToggleInvoker((ProcessFormBackPressedCallback) this.callback, this.enabled, completion);
    }

    public final Object invoke(Object obj, Object continuation) {
        return ((EnabledToggleInvoker) create((Cn.B_2) obj, (bm.d_2) continuation)).invokeSuspend(Xl.m_2.a);
    }

    public final Object invokeSuspend(Object obj) {
        cm.a_2 coroutineSingletons = cm.a_2.COROUTINE_SUSPENDED;
        // Rethrows a failed resume value before the callback runs.
        com.google.crypto.tink.shaded.protobuf.o0_2.A(obj);
        Boolean bool = Boolean.TRUE;
        // The first argument is always TRUE here, whatever enabled holds.
        this.callback.invoke(bool, Boolean.valueOf(this.enabled));
        return Xl.m_2.a;
    }
}
