/*
 * Coroutine body run with a Boolean search flag. It sets that flag in EditMeetingRoomViewModel's
 * mutableUiState and keeps every other field. It then refreshes the list: a full room load when
 * the query is empty, otherwise a search for the current query. invoke unboxes the Boolean, create
 * stores it in a fresh instance, and invokeSuspend reads it from there.
 */
package app.meetingroom2;

import kotlin.ResultKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class SearchToggleContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Set by create from its value argument. The constructor alone leaves it false.
     */
    public boolean searchEnabled;
    public final EditMeetingRoomViewModel viewModel;

    public SearchToggleContinuation(EditMeetingRoomViewModel viewModel, Continuation completion) {
        super(2, completion);
        this.viewModel = viewModel;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object value, Continuation<?> completion) {
        SearchToggleContinuation searchToggleContinuation = new SearchToggleContinuation(this.viewModel, completion);
        // value must be a non-null Boolean. Any other type throws ClassCastException, and null
        // fails on unboxing.
        searchToggleContinuation.searchEnabled = ((Boolean) value).booleanValue();
        return searchToggleContinuation;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object value, Object continuation) {
        Boolean bool = (Boolean) value;
        return ((SearchToggleContinuation) create(Boolean.valueOf(bool.booleanValue()), (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object outputInvoke) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(outputInvoke);
        boolean searchEnabled = this.searchEnabled;
        MutableStateFlow stateFlow = this.viewModel.mutableUiState;
        Object value;
        // If another update lands between getValue and compareAndSet, the copy is rebuilt from the
        // newer value, so that update is not overwritten.
        do {
            value = stateFlow.getValue();
        } while (!stateFlow.compareAndSet(value, withSearchShown((CreateMeetingRoomUIState) value, searchEnabled)));
        // This step runs after the state swap, so the state already carries the new flag when
        // loading or searching starts. An empty query reloads all rooms instead of searching for
        // empty text.
        if (this.viewModel.searchQuery.length() == 0) {
            this.viewModel.loadMeetingRooms();
        } else {
            this.viewModel.search(this.viewModel.searchQuery);
        }
        return Unit.INSTANCE;
    }

    /** The same state with only the search flag changed. */
    private static CreateMeetingRoomUIState withSearchShown(CreateMeetingRoomUIState s, boolean searchEnabled) {
        // Arguments must follow copy's parameter order, with the search flag seventh. Reordering
        // them would silently move values between fields.
        return s.copy(s.getTitleContent(), s.getBtnCreateEnabled(), s.getBtnClearIsShown(), s.getSelectedGroup(),
                s.getCreatedRoomsToggleOn(), s.getRecentRoomsToggleOn(), searchEnabled, s.isInviteExternalUserAllowed(), s.isLoading());
    }
}
