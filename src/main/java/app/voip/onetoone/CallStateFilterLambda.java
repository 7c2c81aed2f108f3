package app.voip.onetoone;

import app.callstate.CallSessionState;
import callstate.IdleSession;

import com.google.crypto.tink.shaded.protobuf.o0_2;

/**
 * Three-argument suspend lambda that decides whether a call state together with a flag counts as
 * active.
 */
public final class CallStateFilterLambda extends dm.i_2 implements lm.d_2 {
    public CallSessionState state;
    public boolean flag;
    /**
     * Selects both the argument order in invoke and the branch in invokeSuspend; a new instance
     * keeps the same variant so the order matches.
     */
    public final int variant;

    public CallStateFilterLambda(int arity, int variant, bm.d_2 continuation) {
        super(arity, continuation);
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // variant 0 receives (state, flag); the other variants receive (flag, state)
        switch (this.variant) {
            case 0: {
                CallStateFilterLambda lambda = new CallStateFilterLambda(3, 0, (bm.d_2) obj3);
                lambda.state = (CallSessionState) obj;
                lambda.flag = (Boolean) obj2;
                return lambda.invokeSuspend(Xl.m_2.a);
            }
            case 1: {
                CallStateFilterLambda lambda = new CallStateFilterLambda(3, 1, (bm.d_2) obj3);
                lambda.flag = (Boolean) obj;
                lambda.state = (CallSessionState) obj2;
                return lambda.invokeSuspend(Xl.m_2.a);
            }
            default: {
                CallStateFilterLambda lambda = new CallStateFilterLambda(3, 2, (bm.d_2) obj3);
                lambda.flag = (Boolean) obj;
                lambda.state = (CallSessionState) obj2;
                return lambda.invokeSuspend(Xl.m_2.a);
            }
        }
    }

    /**
     * Every variant yields true only when the state is not IdleSession and the flag is true; for
     * example, IdleSession with flag true gives false.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        boolean result = true;
        switch (this.variant) {
            case 0: {
                cm.a_2 suspended = cm.a_2.COROUTINE_SUSPENDED;
                o0_2.A(obj);
                return Boolean.valueOf(!(this.state instanceof IdleSession) && this.flag);
            }
            case 1: {
                cm.a_2 suspended = cm.a_2.COROUTINE_SUSPENDED;
                o0_2.A(obj);
                // Same test as variant 0, written as a reset of the default true result.
                if ((!(this.state instanceof IdleSession) && this.flag) == false) {
                    result = false;
                }
                return Boolean.valueOf(result);
            }
            default: {
                cm.a_2 suspended = cm.a_2.COROUTINE_SUSPENDED;
                o0_2.A(obj);
                return Boolean.valueOf(!(this.state instanceof IdleSession) && this.flag);
            }
        }
    }
}
