/*
 * Holds the state of a meeting room search screen as two state flows: the query text with its UI
 * flags, and the selected room. On creation it runs ExternalUserObserver with this view model on
 * the IO dispatcher. search records the chosen group type and works out whether saving is allowed
 * by comparing the typed title and type with the selected room.
 */
package app.meetingroom2

import androidx.lifecycle.viewModelScope
import app.meetingroom.data.MeetingRoomsRepositoryImpl
import text.StringFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import voip.viewmodel.DisposableViewModel

class SearchMeetingRoomViewModel : DisposableViewModel() {
    val repository = MeetingRoomsRepositoryImpl()

    val queryState = MutableStateFlow(
        EditMeetingRoomUIState(
            "",
            "organization",
            true,
            false,
            false,
            false
        )
    )
    val query = queryState.asStateFlow()
    val selectedRoomState = MutableStateFlow(EditMeetingRoomDataState(null))
    val selectedRoom = selectedRoomState.asStateFlow()


    init {
        viewModelScope.launch(Dispatchers.IO) {
            ExternalUserObserver(this@SearchMeetingRoomViewModel).invoke()
        }
    }

    fun search(selectedType: String) {
        queryState.update {
            // Saving is only possible for a non-empty title that differs from the selected room's label or type
            var enableButton = false
            if (StringFormatter.length(queryState.value.titleContent) > 0) {
                // Example: title "A", room label "A" and the same type leaves saving disabled;
                // with no selected room the label is null, so any non-empty title enables it.
                if (queryState.value.titleContent != selectedRoomState.value.meetingRoom?.label) enableButton = true
                else if (selectedType != selectedRoomState.value.meetingRoom?.type) enableButton = true
            }
            it.copy(
                selectedGroup = selectedType, saveBtnEnabled = enableButton
            )
        }
    }

}
