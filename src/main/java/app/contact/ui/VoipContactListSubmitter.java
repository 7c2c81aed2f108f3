/*
 * Forwards each emitted contact list unchanged to the search activity's updateCompanyContactList.
 * create binds the list to a new instance, and invoke runs it immediately.
 */
package app.contact.ui;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import com.dormeren.smartms.contact.activity.VoipSearchActivityKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import java.util.List;

public final class VoipContactListSubmitter extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The emitted list as received; it may be null.
     */
    public Object value;
    public final VoipSearchActivityKt activity;

    public VoipContactListSubmitter(VoipSearchActivityKt voipSearchActivityKt, Continuation continuation) {
        super(2, continuation);
        this.activity = voipSearchActivityKt;
    }

    @Override
    public final Continuation create(Object argument, Continuation continuation) {
        VoipContactListSubmitter voipContactListSubmitter = new VoipContactListSubmitter(this.activity, continuation);
        voipContactListSubmitter.value = argument;
        return voipContactListSubmitter;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object argument, Object continuation) {
        return ((VoipContactListSubmitter) create((List) argument, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        // The same reference is passed on, with no null check, copy or filtering, so any null
        // handling is up to updateCompanyContactList.
        this.activity.updateCompanyContactList((List) this.value);
        return Unit.INSTANCE;
    }
}
