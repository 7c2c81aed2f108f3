/*
 * View model for the meeting-room list. It holds search UI state and room data as StateFlows
 * backed by MutableStateFlows, plus an allowed-feature flow, and on creation starts fetching rooms
 * on the IO dispatcher inside viewModelScope. LoadRoomsContinuation writes the rooms field first
 * and then roomsStateFlow, so readers of either see the same list.
 */
package app.meetingroom2;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;

import kotlinx.coroutines.flow.FlowKt;

import app.meetingroom.data.MeetingRoomsRepositoryImpl;

import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;
import com.dormeren.smartms.voip.viewmodel.DispatchLambda;

import java.util.List;

import kotlin.collections.EmptyList;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.StateFlow;

public final class MeetingRoomListViewModel extends ViewModel {
    /**
     * Assigned outside this class. If it is non-null when the model is cleared, it is disposed.
     */
    public Disposable disposable;

    public final MeetingRoomsRepositoryImpl events = new MeetingRoomsRepositoryImpl();
    public final MutableStateFlow searchStateFlow = StateFlowKt.MutableStateFlow(new SearchMeetingRoomUIState(false));
    public final StateFlow searchState = FlowKt.asStateFlow(this.searchStateFlow);
    /**
     * Wraps null until a load publishes a list.
     */
    public final MutableStateFlow roomsStateFlow = StateFlowKt.MutableStateFlow(new SearchMeetingRoomDataState(null));
    public final StateFlow roomsState = FlowKt.asStateFlow(this.roomsStateFlow);

    public final StateFlow allowedFeatureFlow = STWCallApi.INSTANCE.getAllowedFeaturesAsFlow("voip.feature.meeting.room.allowed", ViewModelKt.getViewModelScope(MeetingRoomListViewModel.this), (kotlin.jvm.functions.Function1) new DispatchLambda(this, 16));

    /**
     * The last merged room list. It starts empty, and a load replaces it before publishing,
     * possibly with null.
     */
    public List rooms = EmptyList.INSTANCE;

    /**
     * Field initialisers run before this body, so the launched coroutine sees every flow already
     * set. The fetch is cancelled with viewModelScope when the model is cleared.
     */
    public MeetingRoomListViewModel() {
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), Dispatchers.getIO(), CoroutineStart.DEFAULT,
                (scope, continuation) -> new FetchMeetingRoomsListCoroutine(this).invoke(continuation));
    }

    @Override // androidx.lifecycle.ViewModel
    public final void onCleared() {
        // The disposable is read into a local so the null check and dispose act on the same
        // reference.
        super.onCleared();
        Disposable disposable = this.disposable;
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
