package app.process3;

import app.processform.ProcessFormCallback;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess;

/**
 * Coroutine body that passes one process to an optional callback.
 */
public final class ProcessCallbackInvoker extends dm.i_2 implements lm.c_2 {

    public final lm.b_2 callback;

    public final STWProcess process;

    public ProcessCallbackInvoker(ProcessFormCallback callback, STWProcess process, bm.d_2 completion) {
        super(2, completion);
        this.callback = callback;
        this.process = process;
    }

    public final bm.d_2 create(Object obj, bm.d_2 completion) {
        return new ProcessCallbackInvoker((ProcessFormCallback) this.callback, this.process, completion);
    }

    public final Object invoke(Object obj, Object continuation) {
        return ((ProcessCallbackInvoker) create((Cn.B_2) obj, (bm.d_2) continuation)).invokeSuspend(Xl.m_2.a);
    }

    public final Object invokeSuspend(Object obj) {
        Xl.m_2 unitValue;
        cm.a_2 coroutineSingletons = cm.a_2.COROUTINE_SUSPENDED;
        // Rethrows a failed resume value before the callback runs.
        com.google.crypto.tink.shaded.protobuf.o0_2.A(obj);
        lm.b_2 callback = this.callback;
        // A null callback is skipped and the body returns null instead of Unit; a null process is
        // still passed through when the callback exists.
        if (callback != null) {
            callback.invoke(this.process);
            unitValue = Xl.m_2.a;
        } else {
            unitValue = null;
        }
        return unitValue;
    }
}
