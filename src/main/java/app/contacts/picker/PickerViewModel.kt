package app.contacts.picker

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.probe3.ProbeKeys
import app.probe3.SettingsRepository
import app.status.ConversationStatus
import com.dormeren.smartms.R
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * View model of the probe settings page (ContactPickerFragment): the probe's destination and observers, and its
 * take-floor / wait-call / wait-floor durations, read from and written to the probe's SettingsRepository, where
 * the probe scenario (StartOrScheduleCoroutine, StartScenarioCoroutine, ProbeSummaryCoroutine) reads them.
 */
class PickerViewModel : ViewModel() {

    private val repository = SettingsRepository.getInstance()

    val destinationAlias = repository.destinationAlias
    val observerAlias = repository.observerAlias

    // The repository's duration properties are named one key along (see SettingsRepository.updateSettings):
    // retryNumber reads the take-floor key, takeFloorDuration the wait-floor key, waitFloorDuration the wait-call key.
    val takeFloorDuration = repository.retryNumber
    val waitCallDuration = repository.waitFloorDuration
    val waitFloorDuration = repository.takeFloorDuration

    /** Which contact picker the page opens: 0 the destination's, 1 the observers'. */
    val getContactsPopulated = MutableSharedFlow<Int>(extraBufferCapacity = 1)

    /** Told once the durations are stored. */
    val getContactsSaved = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /** Text resources of the notices the page shows. */
    val getErrorMessage = MutableSharedFlow<Int>(extraBufferCapacity = 1)

    /** Whether a probe test is running or scheduled; the settings cannot be changed meanwhile. */
    val getLoading = repository.status.map { it != ConversationStatus.ENDED }

    /** Opens the destination's contact picker. */
    fun addTemplate() {
        getContactsPopulated.tryEmit(0)
    }

    /** Opens the observers' contact picker. */
    fun emitCurrentClickAction() {
        getContactsPopulated.tryEmit(1)
    }

    /** Puts the probe settings back to their defaults. */
    fun addIntent() {
        viewModelScope.launch { repository.syncSettings() }
    }

    /** Stores the picked destination; one without a number leaves the probe without a destination. */
    fun setCallParams(phoneNumber: String, alias: String, fqdn: String) {
        viewModelScope.launch {
            repository.putString(ProbeKeys.destination, phoneNumber)
            repository.putString(ProbeKeys.destinationAlias, alias)
            repository.putString(ProbeKeys.destinationFqdn, fqdn)
            if (phoneNumber.isBlank()) getErrorMessage.emit(R.string.empty_name)
        }
    }

    /** Stores the observers' numbers, each followed by ";". */
    fun removeAttachments(phoneNumbers: String) {
        viewModelScope.launch { repository.putString(ProbeKeys.observer, phoneNumbers) }
    }

    /** Stores the observers' aliases, each followed by ";". */
    fun removeAliases(aliases: String) {
        viewModelScope.launch { repository.putString(ProbeKeys.observerAlias, aliases) }
    }

    /** Stores the three durations as the bars show them: take floor, wait for a call, wait for the floor. */
    suspend fun saveProgress(takeFloor: Int, waitCall: Int, waitFloor: Int) {
        repository.updateSettings(takeFloor, waitFloor, waitCall)
        getContactsSaved.emit(Unit)
    }
}
