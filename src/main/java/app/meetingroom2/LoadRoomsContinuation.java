/*
 * Coroutine body that turns a meeting-room fetch result into the list view model's room list and
 * publishes it. An error result changes nothing. A successful result with data merges created and
 * recent rooms, drops repeated uuids and sorts the rest. It stores the list in the view model's
 * rooms field and then replaces roomsStateFlow's value with a SearchMeetingRoomDataState that
 * wraps it. Each run is a fresh instance made by create, which carries the same result and view
 * model.
 */
package app.meetingroom2;

import app.contacts5.ContactComparator;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.ApiResult;
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom;
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRooms;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class LoadRoomsContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ApiResult result;
    public final MeetingRoomListViewModel viewModel;

    public LoadRoomsContinuation(ApiResult result, MeetingRoomListViewModel viewModel, Continuation completion) {
        super(2, completion);
        this.result = result;
        this.viewModel = viewModel;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object value, Continuation<?> completion) {
        return new LoadRoomsContinuation(this.result, this.viewModel, completion);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((LoadRoomsContinuation) create((CoroutineScope) coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object outputInvoke) {
        // The body has no suspension point, so a single call runs it to completion.
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows if the coroutine was resumed with a failure, before the result is read.
        ResultKt.throwOnFailure(outputInvoke);
        // An Error result falls through and returns Unit without touching any state. Any result
        // that is neither Error nor Success throws NoWhenBranchMatchedException below.
        if (!(this.result instanceof ApiResult.Error)) {
            if (this.result instanceof ApiResult.Success) {
                STWMeetingRooms stwMeetingRoomController = (STWMeetingRooms) ((ApiResult.Success) this.result).getData();
                // A Success with null data also leaves rooms and the flow unchanged.
                if (stwMeetingRoomController != null) {
                    List recentMeetingRooms = stwMeetingRoomController.getRecentRooms();
                    MeetingRoomListViewModel meetingRoomListViewModel = this.viewModel;
                    // With no recent rooms only the created rooms are used, unsorted. With recent
                    // rooms but no created rooms only the recent rooms are used.
                    if (recentMeetingRooms != null) {
                        List createdRooms = stwMeetingRoomController.getCreatedRooms();
                        if (createdRooms != null) {
                            // Created rooms come first, so a room listed in both lists keeps its
                            // created entry. Example: created [A, B] and recent [B2, C], where B2
                            // has B's uuid, gives [A, B, C] before sorting.
                            List combinedRooms = CollectionsKt.plus(createdRooms, recentMeetingRooms);
                            // Keep only the first room for each uuid
                            HashSet seenUuids = new HashSet();
                            ArrayList distinctRooms = new ArrayList();
                            for (Object room : combinedRooms) {
                                if (seenUuids.add(((STWMeetingRoom) room).getUuid())) {
                                    distinctRooms.add(room);
                                }
                            }
                            // The final order comes from ContactComparator(6), not from the merge
                            // order.
                            meetingRoomListViewModel.rooms = CollectionsKt.sortedWith(distinctRooms, new ContactComparator(6));
                        } else {
                            meetingRoomListViewModel.rooms = recentMeetingRooms;
                        }
                    } else {
                        // If both lists are null, rooms becomes null, and the published state then
                        // wraps null just like the initial one.
                        meetingRoomListViewModel.rooms = stwMeetingRoomController.getCreatedRooms();
                    }
                    MutableStateFlow roomsStateFlow = this.viewModel.roomsStateFlow;
                    MeetingRoomListViewModel listViewModel = this.viewModel;
                    // The retry loop rebuilds the state from the rooms field and swaps it in with
                    // compareAndSet, trying again if another writer changed the flow in between.
                    // The old value is only compared, never copied.
                    while (true) {
                        Object o = roomsStateFlow.getValue();
                        List list = listViewModel.rooms;
                        if (roomsStateFlow.compareAndSet(o, new SearchMeetingRoomDataState(list))) {
                            break;
                        }
                    }
                }
            } else {
                // Unreachable for the two known ApiResult kinds. It keeps the when-style branching
                // exhaustive.
                throw new NoWhenBranchMatchedException();
            }
        }
        return Unit.INSTANCE;
    }
}
