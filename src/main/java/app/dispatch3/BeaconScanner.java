/*
 * Coroutine body run with each Boolean it receives; it sets the view model's external-user
 * invitation flag to that value, but only when the current account is not a guest. create stores
 * the received Boolean in allowed on a fresh instance, and invokeSuspend checks guest status
 * through STWAccountManager with the application context. The flag is written with a
 * compare-and-set loop, so a write that races with another writer is retried rather than lost.
 */
package app.dispatch3;

import app.flow.dispatch.MutableFlowOfBoolean;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class BeaconScanner extends SuspendLambda implements Function2<Object, Object, Object> {
    public boolean allowed;
    public final BaseViewModel this$0;

    public BeaconScanner(BaseViewModel baseViewModel, Continuation continuation) {
        super(2, continuation);
        this.this$0 = baseViewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        BeaconScanner beaconScanner = new BeaconScanner(this.this$0, continuation);
        // Unboxing throws if the received value is null, so the upstream must emit non-null
        // Booleans.
        beaconScanner.allowed = ((Boolean) obj).booleanValue();
        return beaconScanner;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((BeaconScanner) create(Boolean.valueOf(((Boolean) obj).booleanValue()), (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        boolean booleanValue = this.allowed;
        boolean isGuest = STWAccountManager.getInstance().isGuest(MainApplication.getContext());
        MutableFlowOfBoolean stateFlow = this.this$0._isExternalUserInvitationAllowed;
        // guests may never invite external users
        Object value2;
        Object value;
        // Retries whenever another writer changed the flow between getValue and compareAndSet; the
        // value written does not depend on the old one.
        do {
            value2 = stateFlow.getValue();
            ((Boolean) value2).booleanValue();
            // Example: allowed true and not a guest stores true; allowed true for a guest stores
            // false; allowed false stores false in either case.
            value = Boolean.valueOf(booleanValue && !isGuest);
        } while (!stateFlow.compareAndSet(value2, value));
        return Unit.INSTANCE;
    }
}
