package app.process3;

import app.mybusiness2.ProcessListCallback;
import java.util.ArrayList;
import java.util.List;

/**
 * Coroutine body handing the item list to the callback in one call.
 */
public final class ItemsSubmitter extends dm.i_2 implements lm.c_2 {

    public final lm.b_2 callback;

    public final List items;

    public ItemsSubmitter(ProcessListCallback callback, ArrayList items, bm.d_2 completion) {
        super(2, completion);
        this.callback = callback;
        this.items = items;
    }

    public final bm.d_2 create(Object obj, bm.d_2 completion) {
        // The casts require the stored callback and list to keep the types given to the
        // constructor, or create throws ClassCastException.
        return new ItemsSubmitter((ProcessListCallback) this.callback, (ArrayList) this.items, completion);
    }

    public final Object invoke(Object obj, Object continuation) {
        return ((ItemsSubmitter) create((Cn.B_2) obj, (bm.d_2) continuation)).invokeSuspend(Xl.m_2.a);
    }

    public final Object invokeSuspend(Object obj) {
        cm.a_2 coroutineSingletons = cm.a_2.COROUTINE_SUSPENDED;
        // Rethrows a failed resume value before the callback runs.
        com.google.crypto.tink.shaded.protobuf.o0_2.A(obj);
        this.callback.invoke(this.items);
        return Xl.m_2.a;
    }
}
