/*
 * Coroutine body that writes a Boolean selection-mode flag into SearchMeetingRoomViewModel's
 * queryState, which holds EditMeetingRoomUIState values. Every other field is kept, and no reload
 * or search follows. invoke unboxes the argument, create stores it in a new instance, and
 * invokeSuspend applies it with a compareAndSet loop.
 */
package app.meetingroom2;

import kotlin.ResultKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class SelectionModeContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Filled by create. It stays false if the instance is used without going through create.
     */
    public boolean selectionModeEnabled;
    public final SearchMeetingRoomViewModel viewModel;

    public SelectionModeContinuation(SearchMeetingRoomViewModel viewModel, Continuation completion) {
        super(2, completion);
        this.viewModel = viewModel;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object value, Continuation<?> completion) {
        SelectionModeContinuation selectionModeContinuation = new SelectionModeContinuation(this.viewModel, completion);
        // A null or non-Boolean value fails here, before any state is touched.
        selectionModeContinuation.selectionModeEnabled = ((Boolean) value).booleanValue();
        return selectionModeContinuation;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object value, Object continuation) {
        Boolean bool = (Boolean) value;
        return ((SelectionModeContinuation) create(Boolean.valueOf(bool.booleanValue()), (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object outputInvoke) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(outputInvoke);
        boolean isSelectionModeEnabled = this.selectionModeEnabled;
        MutableStateFlow stateFlow = this.viewModel.queryState;
        Object value;
        // The loop retries on concurrent writes, so the flag is applied on top of the latest state
        // instead of a stale snapshot.
        do {
            value = stateFlow.getValue();
        } while (!stateFlow.compareAndSet(value, withLastFlag((EditMeetingRoomUIState) value, isSelectionModeEnabled)));
        return Unit.INSTANCE;
    }

    /** The same state with only its last flag (the selection mode here) changed. */
    private static EditMeetingRoomUIState withLastFlag(EditMeetingRoomUIState s, boolean enabled) {
        // The six arguments follow copy's parameter order, and the flag must stay in the last
        // position.
        return s.copy(s.getTitleContent(), s.getSelectedGroup(), s.getBtnClearIsShown(), s.getSaveBtnEnabled(), s.isLoading(), enabled);
    }
}
