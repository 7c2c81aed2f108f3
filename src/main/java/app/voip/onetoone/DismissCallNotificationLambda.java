package app.voip.onetoone;

import android.content.Context;

import com.google.crypto.tink.shaded.protobuf.o0_2;

import app.util.IntentUtil2;

/**
 * Two-argument suspend lambda that dismisses the call notification for one number; it captures the
 * context and number so each create call rebuilds it with the same values.
 */
public final class DismissCallNotificationLambda extends dm.i_2 implements lm.c_2 {
    public final Context appContext;
    public final String number;

    public DismissCallNotificationLambda(Context context, String str, bm.d_2 continuation) {
        super(2, continuation);
        this.appContext = context;
        this.number = str;
    }

    @Override
    public final bm.d_2 create(Object obj, bm.d_2 continuation) {
        return new DismissCallNotificationLambda(this.appContext, this.number, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The lambda's result is dropped and unit is returned, so callers never see a suspension
        // marker from this path.
        DismissCallNotificationLambda lambda = (DismissCallNotificationLambda) create(obj, (bm.d_2) obj2);
        Xl.m_2 unit = Xl.m_2.a;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        cm.a_2 suspended = cm.a_2.COROUTINE_SUSPENDED;
        // Rethrows if the resumed value carries a failure; it must run before the dismissal so a
        // failed resume does no work.
        o0_2.A(obj);
        IntentUtil2.dismissCallNotification(this.appContext, this.number);
        return Xl.m_2.a;
    }
}
