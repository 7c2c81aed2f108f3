/*
 * A one-shot coroutine body that copies the user's display name from STWAccountSettings into the
 * IxnoTroViewModel's state. The name is read once, synchronously, and written with a compareAndSet
 * loop that changes only the display name field; a null name leaves the state unchanged.
 */
package app.ixnotro;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import kotlin.ResultKt;

public final class UserDisplayNameCollector extends SuspendLambda
        implements Function2<Object, Object, Object> {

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
        return ((UserDisplayNameCollector) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // Read once per run. Later changes to the setting are not picked up unless the coroutine
        // is started again.
        String userDisplayName = STWAccountSettings.getInstance().getUserDisplayName(MainApplication.getContext());
        // When the setting returns null, the loop is skipped and the current display name in state
        // is kept.
        if (userDisplayName != null) {
            MutableStateFlow mutableStateFlow = viewModel.state;
            // 991 is 0x3DF, binary 1111011111, so bit 5 is the only clear bit among the ten. It
            // lines up with userDisplayName, the sixth copy argument. The loop repeats until no
            // other writer replaced the snapshot between getValue and compareAndSet.
            while (true) {
                Object value = mutableStateFlow.getValue();
                // mask 991 keeps every field except the display name
                if (mutableStateFlow.compareAndSet(value, IxnoTroUiState.copy((IxnoTroUiState) value, false, false, false, false, false, userDisplayName, false, false, false, false, 991))) {
                    break;
                }
            }
        }
        return Unit.INSTANCE;
    }
}
