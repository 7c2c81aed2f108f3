/*
 * Passes each contact list it receives to ContactListViewModel3.updateCompanyContacts. invoke
 * casts the first argument to List, create keeps it in the contacts field of a new instance bound
 * to the continuation, and invokeSuspend reads the field back and makes the call in one pass
 * before returning Unit.
 */
package app.contacts5;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

// Suspend lambda that hands each emitted contact list to ContactListViewModel3
public final class ObserveFavoritesContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Only create writes this. A list that is null or has another element type is passed on as is.
     */
    public Object contacts;
    public final ContactListViewModel3 viewModel;

    public ObserveFavoritesContinuation(ContactListViewModel3 contactListViewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = contactListViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        List contacts = (List) this.contacts;
        this.viewModel.updateCompanyContacts(contacts);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        ObserveFavoritesContinuation observeFavoritesContinuation = new ObserveFavoritesContinuation(this.viewModel, continuation);
        observeFavoritesContinuation.contacts = obj;
        return observeFavoritesContinuation;
    }

    /**
     * A first argument that is not a List throws ClassCastException before any instance is
     * created.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        ObserveFavoritesContinuation observeFavoritesContinuation = (ObserveFavoritesContinuation) create((List) obj, (Continuation) obj2);
        Unit unitValue = Unit.INSTANCE;
        observeFavoritesContinuation.invokeSuspend(unitValue);
        return unitValue;
    }
}
