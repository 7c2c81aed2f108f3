package app.process3;

import java.util.List;

/**
 * Coroutine body that passes the whole process list to the callback in one call.
 */
public final class ProcessesSubmitter extends dm.i_2 implements lm.c_2 {

    public final lm.b_2 callback;

    public final List processes;

    public ProcessesSubmitter(lm.b_2 callback, List processes, bm.d_2 completion) {
        super(2, completion);
        this.callback = callback;
        this.processes = processes;
    }

    public final bm.d_2 create(Object obj, bm.d_2 completion) {
        return new ProcessesSubmitter(this.callback, this.processes, completion);
    }

    public final Object invoke(Object obj, Object continuation) {
        return ((ProcessesSubmitter) create((Cn.B_2) obj, (bm.d_2) continuation)).invokeSuspend(Xl.m_2.a);
    }

    public final Object invokeSuspend(Object obj) {
        cm.a_2 coroutineSingletons = cm.a_2.COROUTINE_SUSPENDED;
        // Rethrows if the resume value carries a failure, before the callback runs.
        com.google.crypto.tink.shaded.protobuf.o0_2.A(obj);
        // The list may be null; the callback must accept that.
        this.callback.invoke(this.processes);
        return Xl.m_2.a;
    }
}
