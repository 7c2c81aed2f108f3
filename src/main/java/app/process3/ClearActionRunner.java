package app.process3;

import app.processform.ProcessFormAction;

/**
 * Coroutine body that runs an optional action once.
 */
public final class ClearActionRunner extends dm.i_2 implements lm.c_2 {

    public final lm.a_2 action;

    public ClearActionRunner(ProcessFormAction action, bm.d_2 completion) {
        super(2, completion);
        this.action = action;
    }

    public final bm.d_2 create(Object obj, bm.d_2 completion) {
        return new ClearActionRunner((ProcessFormAction) this.action, completion);
    }

    public final Object invoke(Object obj, Object continuation) {
        return ((ClearActionRunner) create((Cn.B_2) obj, (bm.d_2) continuation)).invokeSuspend(Xl.m_2.a);
    }

    public final Object invokeSuspend(Object obj) {
        Xl.m_2 unitValue;
        cm.a_2 coroutineSingletons = cm.a_2.COROUTINE_SUSPENDED;
        // Rethrows a failed resume value before the action runs.
        com.google.crypto.tink.shaded.protobuf.o0_2.A(obj);
        lm.a_2 action = this.action;
        // With a null action nothing runs and null is returned rather than Unit, so callers must
        // tolerate either.
        if (action != null) {
            action.invoke();
            unitValue = Xl.m_2.a;
        } else {
            unitValue = null;
        }
        return unitValue;
    }
}
