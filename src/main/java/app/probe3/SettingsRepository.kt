package app.probe3

import app.conversation.ConversationStatus
import app.messaging2.IndexedFlow
import com.dormeren.smartms.MainApplication
import coroutine.state.SharedPrefsMigrator

class SettingsRepository {
    private val store = SharedPrefsMigrator.getInstance(MainApplication.context)

    /**
     * Calling setting here only registers the key and its empty default; the returned flow is
     * dropped, so destination has no property of its own.
     */
    init {
        // flow not kept
        store.setting(ProbeKeys.destination, "")
    }
    val destinationAlias = store.setting(ProbeKeys.destinationAlias, "")

    init {
        // flow not kept
        store.setting(ProbeKeys.observer, "")
    }
    val observerAlias = store.setting(ProbeKeys.observerAlias, "")

    val retryNumber = store.setting(ProbeKeys.takeFloorDuration, 2)
    val takeFloorDuration = store.setting(ProbeKeys.waitFloorDuration, 2)

    val waitFloorDuration = store.setting(ProbeKeys.waitCallDuration, 15)
    /**
     * The stored status is wrapped in an IndexedFlow with 2 as its second argument.
     */
    val status = IndexedFlow(store.setting(ProbeKeys.status,
        defaultState.value), 2)

    val autoAnswerInfo = store.setting(ProbeKeys.settingProbeTestAutoAnswerInfo, true)
    val executed = store.setting(ProbeKeys.executed, 0)
    val successful = store.setting(ProbeKeys.successful, 0)
    val failed = store.setting(ProbeKeys.failed, 0)
    val aborted = store.setting(ProbeKeys.aborted, 0)
    val startTime = store.setting(ProbeKeys.startTime, 0L)
    val endTime = store.setting(ProbeKeys.endTime, 0L)
    /**
     * The -1 default stays apart from the 0 defaults used for startTime and endTime.
     */
    val alarmTime = store.setting(ProbeKeys.alarmTime, -1L)

    /**
     * Writes the defaults back to storage, overwriting any durations, observer, destination and
     * auto-answer values saved earlier.
     */
    suspend fun syncSettings() {
        store.save(ProbeKeys.takeFloorDuration, 2)
        store.save(ProbeKeys.waitFloorDuration, 2)
        store.save(ProbeKeys.waitCallDuration, 15)
        store.save(ProbeKeys.observer, "")
        store.save(ProbeKeys.observerAlias, "")
        store.save(ProbeKeys.destination, "")
        store.save(ProbeKeys.destinationAlias, "")
        store.save(ProbeKeys.settingProbeTestAutoAnswerInfo, true)
    }

    suspend fun updateSettings(retryNumber: Int, takeFloorDuration: Int, waitFloorDuration: Int) {
        // Each argument is stored under the key one step along: retryNumber under
        // takeFloorDuration, takeFloorDuration under waitFloorDuration, waitFloorDuration under
        // waitCallDuration. The properties above read the same shifted keys.
        store.save(ProbeKeys.takeFloorDuration, retryNumber)
        store.save(ProbeKeys.waitFloorDuration, takeFloorDuration)
        store.save(ProbeKeys.waitCallDuration, waitFloorDuration)
    }

    suspend fun saveState(state: ConversationStatus) {
        store.save(ProbeKeys.status, state.value)
    }

    suspend fun loadState(): ConversationStatus {
        val raw = store.read(ProbeKeys.status, defaultState.value)
        // A stored value that matches no ConversationStatus falls back to ENDED, the same as
        // defaultState.
        return ConversationStatus.values().firstOrNull { it.value == raw } ?: ConversationStatus.ENDED
    }

    companion object {
        val defaultState = ConversationStatus.ENDED

        @Volatile
        private var instance: SettingsRepository? = null
    }
}
