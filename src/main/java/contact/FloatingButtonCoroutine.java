package contact;

import android.util.Pair;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.messaging.model.FloatingButtonModel;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Shows or hides the push button from the emitted floating button model.
 */
public final class FloatingButtonCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public Object L$0;
    public final ContactFragment fragment;

    public FloatingButtonCoroutine(ContactFragment fragment, Continuation getContactsCoroutine) {
        super(2, getContactsCoroutine);
        this.fragment = fragment;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        FloatingButtonCoroutine coroutine = new FloatingButtonCoroutine(fragment, continuation);
        coroutine.L$0 = value;
        return coroutine;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        ((FloatingButtonCoroutine) create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows a failed result before any work is done.
        ResultKt.throwOnFailure(result);
        FloatingButtonModel floatingButtonModel = (FloatingButtonModel) L$0;
        STWLoggerHelper.LOGGER.i(Pair.create("ContactFragmentKt", "initObservers"), "CONTACT", "floatingButtonModel = " + floatingButtonModel);
        // A null model hides the button; any non-null model shows it and is passed along.
        fragment.setPushButtonVisibility(floatingButtonModel != null, floatingButtonModel);
        return Unit.INSTANCE;
    }

}
