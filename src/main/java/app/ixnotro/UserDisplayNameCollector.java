package app.ixnotro;

import app.coroutines.Continuation;
import app.coroutines.core.CoroutineScope;
import app.coroutines.internal.SuspendLambda;
import app.coroutines.intrinsics.CoroutineSingletons;
import app.flow.dispatch.MutableStateFlow;
import app.functions.Function2;
import app.lazy.UnitValue;
import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;

/**
 * Coroutine body that copies the account's user display name into the more-features state once,
 * then finishes.
 */
public final class UserDisplayNameCollector extends SuspendLambda
        implements Function2 {

    public final IxnoTroViewModel viewModel;

    public UserDisplayNameCollector(IxnoTroViewModel viewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new UserDisplayNameCollector(viewModel, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Starts a fresh instance for each call so that no continuation state is shared between
        // runs.
        return ((UserDisplayNameCollector) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        com.google.crypto.tink.shaded.protobuf.o0_2.A(obj);
        String userDisplayName = STWAccountSettings.getInstance().getUserDisplayName(MainApplication.getContext());
        // A null display name leaves the state untouched, so the previous value stays shown.
        if (userDisplayName != null) {
            MutableStateFlow mutableStateFlow = viewModel.state;
            // Retries until compareAndSet wins, so an update made by another collector between
            // read and write is not lost.
            while (true) {
                Object value = mutableStateFlow.getValue();
                // mask 991 keeps every field except the display name
                if (mutableStateFlow.compareAndSet(value, IxnoTroUiState.copy((IxnoTroUiState) value, false, false, false, false, false, userDisplayName, false, false, false, false, 991))) {
                    break;
                }
            }
        }
        return UnitValue.INSTANCE;
    }
}
