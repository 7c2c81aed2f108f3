/*
 * Updates the contact search view each time the broadcast-video permission flag is emitted. It
 * pairs that flag with whether the call manager currently holds a live-stream call. invoke unboxes
 * the flag, create stores it in Z$0 on a new instance, and the body logs it and passes both values
 * to updateSearchView.
 */
package contact;

import android.util.Pair;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ContactBroadcastCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public boolean Z$0;
    public final ContactFragment fragment;

    public ContactBroadcastCoroutine(ContactFragment fragment, Continuation getContactsCoroutine) {
        super(2, getContactsCoroutine);
        this.fragment = fragment;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        ContactBroadcastCoroutine coroutine = new ContactBroadcastCoroutine(fragment, continuation);
        coroutine.Z$0 = (Boolean) value;
        return coroutine;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // A null argument throws NullPointerException during unboxing, before any state is
        // touched.
        boolean value = ((Boolean) p1).booleanValue();
        ((ContactBroadcastCoroutine) create(value, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Propagates a failed resume result before the flag is read.
        ResultKt.throwOnFailure(result);
        boolean broadcastVideoAllowed = Z$0;

        STWLoggerHelper.LOGGER.i(Pair.create("ContactFragmentKt", "initObservers"), "CONTACT", "isBroadcastVideoAllowed: " + broadcastVideoAllowed);

        // Read on every emission. A live-stream call that starts or ends without a new flag
        // emission does not reach the search view through this path.
        boolean liveStreamCall = STWCallManager.getInstance().containsLiveStreamCall();
        fragment.updateSearchView(liveStreamCall, broadcastVideoAllowed);
        return Unit.INSTANCE;
    }

}
