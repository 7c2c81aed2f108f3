package app.contact.ui;

import app.lazy.UnitValue;
import coroutines.Continuation;
import intrinsics.CoroutineSingletons;
import com.google.crypto.tink.shaded.protobuf.o0_2;
import com.dormeren.smartms.contact.activity.VoipSearchActivityKt;
import internal.SuspendLambda;
import functions.Function2;

import java.util.List;

/**
 * Coroutine body that hands each emitted contact list to the activity's submitContactList
 * unchanged.
 */
public final class VoipContactListSubmitter extends SuspendLambda implements Function2 {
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

    @Override // functions.Function2
    public final Object invoke(Object argument, Object continuation) {
        return ((VoipContactListSubmitter) create((List) argument, (Continuation) continuation)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        o0_2.A(result);
        // The list is passed as received, including null, with no copy or filtering here.
        this.activity.submitContactList((List) this.value);
        return UnitValue.INSTANCE;
    }
}
