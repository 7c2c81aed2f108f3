/*
 * Drives the meeting-room list and create screen. It fetches the user's created and recent rooms,
 * sorts them by label and publishes them through roomsState, while uiState carries the title,
 * group, toggles and search visibility. The createdRooms and recentRooms fields cache the full
 * sorted lists from the last successful fetch, and search filters from those caches, so a load has
 * to have run first. An init collector on the external-user feature flow refreshes
 * isInviteExternalUserAllowed and then reloads or re-searches. Whenever that flag is false, the
 * published lists drop rooms of type organization-and-guests.
 */
package app.meetingroom2

import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRooms
import androidx.lifecycle.viewModelScope
import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import app.meetingroom.MeetingRoomGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.meetingroom.data.MeetingRoomsRepositoryImpl
import voip.viewmodel.DisposableViewModel
import java.util.Locale

class EditMeetingRoomViewModel : DisposableViewModel() {

    /**
     * A fresh repository per view model; loadMeetingRooms is its only caller in this class.
     */
    val repository = MeetingRoomsRepositoryImpl()

    /**
     * Internal so code in the same module can write it. It starts with an empty title, the
     * host-only group and Create disabled. The invitation flag is read once here and then kept
     * current by the init collector.
     */
    internal val mutableUiState =
        MutableStateFlow(
            CreateMeetingRoomUIState(
                "",
                isLoading = false,
                createdRoomsToggleOn = false,
                selectedGroup = MeetingRoomGroup.HOST_ONLY,
                recentRoomsToggleOn = false,
                btnCreateEnabled = false,
                searchIsShown = false,
                isInviteExternalUserAllowed = STWContactApi.isExternalUserInvitationAllowed(
                    MainApplication.context
                ),
                btnClearIsShown = false
            )
        )
    val uiState = mutableUiState.asStateFlow()

    /**
     * Holds the lists the screen shows, after search and guest filtering; both stay null until a
     * successful fetch sets them.
     */
    private val mutableRoomsState =
        MutableStateFlow(
            CreateMeetingRoomDataState(
                createdRooms =  null,
                recentRooms =  null
            )
        )

    val roomsState = mutableRoomsState.asStateFlow()

    /**
     * Unfiltered, label-sorted lists from the last successful fetch, so search and guest filtering
     * can be redone without another request.
     */
    var recentRooms: List<STWMeetingRoom>? = null
    var createdRooms: List<STWMeetingRoom>? = null
    /**
     * Remembered so that a feature change re-runs the current search rather than replacing the
     * results with the full lists.
     */
    var searchQuery: String = ""

    init {
        viewModelScope.launch(Dispatchers.IO) {
            // The third argument is a no-op callback, so all the work happens in collect. The flag
            // is written before the reload because the filters in loadMeetingRooms and search read
            // it from the state.
            STWContactApi.getAllowedFeaturesAsFlow(
                "contact.feature.external-user.changed",
                viewModelScope
            ) { _ -> }.collect { _ ->
                mutableUiState.update { currentState ->
                    currentState.copy(isInviteExternalUserAllowed = STWContactApi.isExternalUserInvitationAllowed(MainApplication.context))
                }
                // The lists load with the first value (the screen opening) and again on each change, as their filter reads the flag.
                if (searchQuery.isEmpty()) loadMeetingRooms() else search(searchQuery)
            }
        }
    }
    /**
     * Read once at construction; the user counts as a guest when no own contact is returned.
     */
    val isGuest: Boolean = STWContactApi.getMyContact(MainApplication.context)?.isGuest ?: true

    fun loadMeetingRooms() {
            viewModelScope.launch(Dispatchers.IO) {
                // The request runs on IO; both states are then written on Main.
                val response = repository.getMeetingRoomsList()

                withContext(Dispatchers.Main) {
                    when (response) {
                        is ApiResult.Error<*> -> {
                            // An error is only logged, so roomsState and the caches keep their
                            // previous lists.
                            STWLoggerHelper.LOGGER.e(
                                Pair.create("CreateMeetingRoomViewmodel", "getMeetingRoomList"),
                                "VOIP",
                                "Error: ${response.error?.message}"
                            )
                        }

                        is ApiResult.Success<*> -> {
                            STWLoggerHelper.LOGGER.d(
                                Pair.create("CreateMeetingRoomViewmodel", "getMeetingRoomList"),
                                "VOIP",
                                "Success"
                            )

                            (response.data as STWMeetingRooms?)?.let { rooms ->
                                if (mutableUiState.value.isInviteExternalUserAllowed) {
                                    createdRooms = rooms.createdRooms?.sortedWith { o1, o2 ->
                                        compareValues(o1.label, o2.label)
                                    }
                                    recentRooms = rooms.recentRooms?.sortedWith { o1, o2 ->
                                        compareValues(o1.label, o2.label)
                                    }
                                    mutableRoomsState.update { currentState ->
                                        currentState.copy(
                                            createdRooms = createdRooms,
                                            recentRooms = recentRooms
                                        )
                                    }
                                } else {
                                    // The caches keep guest rooms even here and only the published
                                    // lists are filtered, so search must apply the type filter
                                    // again, which its else branch does.
                                    createdRooms = rooms.createdRooms?.sortedWith { o1, o2 ->
                                        compareValues(o1.label, o2.label)
                                    }
                                    recentRooms = rooms.recentRooms?.sortedWith { o1, o2 ->
                                        compareValues(o1.label, o2.label)
                                    }

                                    // Rooms open to guests are hidden when external users can't be invited
                                    mutableRoomsState.update { currentState ->
                                        currentState.copy(
                                            createdRooms = createdRooms?.filter { meetingRoom ->
                                                meetingRoom.type != "organization-and-guests"
                                            },
                                            recentRooms = recentRooms?.filter { meetingRoom ->
                                                meetingRoom.type != "organization-and-guests"
                                            }
                                        )
                                    }
                                }
                            }
                        }

                    }
                }

            }


    }

    /**
     * Writes no isLoading field. Passing true switches both toggles on and shows search; passing
     * false only hides search and leaves the toggles as they were.
     */
    fun setLoading(isLoading: Boolean) = if(!isLoading)   mutableUiState.update { currentState ->
        currentState.copy(
            searchIsShown = false
        )
    }
    else mutableUiState.update { currentState ->
        currentState.copy(
            createdRoomsToggleOn = true,
            recentRoomsToggleOn = true,
            searchIsShown = true
        )
    }


    /** Set once a guest's view has applied its initial toggle; lives as long as the toggled state. */
    var guestInvitationToggled = false

    fun toggleExternalUserInvitation(){
        // Inverts only recentRoomsToggleOn; createdRoomsToggleOn and the loaded lists are
        // unchanged.
        mutableUiState.update { currentState ->
            currentState.copy(
                recentRoomsToggleOn = !uiState.value.recentRoomsToggleOn
            )
        }
    }

    /**
     * The room name typed on the create screen: it becomes the title, and the clear button and
     * Create are shown / enabled only for a non-empty name.
     */
    fun onTitleContentChanged(text: String) = mutableUiState.update { currentState ->
        currentState.copy(
            titleContent = text,
            btnClearIsShown = text.isNotEmpty(),
            btnCreateEnabled = text.isNotEmpty()
        )
    }

    /**
     * Only records the choice; the lists are not reloaded or refiltered.
     */
    fun setGroup(group : MeetingRoomGroup) = mutableUiState.update { currentState ->
        currentState.copy(
            selectedGroup = group
        )
    }
    /**
     * Filters the cached full lists, not the shown ones, so every query starts from the same base.
     * Matching is a substring test after lowercasing both sides with Locale.ROOT, so the query
     * Room matches the label team room. Null caches stay null.
     */
    fun search(query: String) {
        searchQuery = query
        if (uiState.value.isInviteExternalUserAllowed) {
            mutableRoomsState.update { currentState ->
                currentState.copy(
                    createdRooms = createdRooms?.filter { meetingRoom ->
                        meetingRoom.label.lowercase(Locale.ROOT).contains(query.lowercase(Locale.ROOT))
                    },
                    recentRooms = recentRooms?.filter { meetingRoom ->
                        meetingRoom.label.lowercase(Locale.ROOT).contains(query.lowercase(Locale.ROOT))
                    }
                )
            }
        } else {
            // The text filter runs first and the organization-and-guests filter second, so the
            // result matches what loadMeetingRooms would show for the same flag.
            mutableRoomsState.update { currentState ->
                currentState.copy(
                    recentRooms = recentRooms?.filter { meetingRoom ->
                        meetingRoom.label.lowercase(Locale.ROOT)
                            .contains(query.lowercase(Locale.ROOT))
                    }?.filter { meetingRoom ->
                        meetingRoom.type != "organization-and-guests"
                    },

                    createdRooms = createdRooms?.filter { meetingRoom ->
                        meetingRoom.label.lowercase(Locale.ROOT)
                            .contains(query.lowercase(Locale.ROOT))
                    }?.filter { meetingRoom ->
                        meetingRoom.type != "organization-and-guests"
                    }
                )
            }
        }
    }

}
