/*
 * Keeps the probe test's settings, scenario state and run counters in a preferences store,
 * exposing each as a flow with a default and writing through suspend functions. Callers normally
 * share one repository through the companion's getInstance, and every instance uses the single
 * process-wide SharedPrefsMigrator. Reads that need a value right away use getSingleShot, either
 * suspending or blocking the calling thread.
 */
package app.probe3

import app.status.ConversationStatus
import app.messaging2.IndexedFlow
import com.dormeren.smartms.MainApplication
import coroutine.state.SharedPrefsMigrator
import kotlinx.coroutines.runBlocking
import androidx.datastore.preferences.core.Preferences

class SettingsRepository {
    /**
     * Double-checked creation: the second INSTANCE check inside the lock stops two threads from
     * each building a store.
     */
    private val store = SharedPrefsMigrator.INSTANCE ?: synchronized(SharedPrefsMigrator) {
        SharedPrefsMigrator.INSTANCE ?: SharedPrefsMigrator(MainApplication.context).also { SharedPrefsMigrator.INSTANCE = it }
    }

    init {
        // flow not kept
        store.getAsFlow(ProbeKeys.destination, "")
    }
    val destinationAlias = store.getAsFlow(ProbeKeys.destinationAlias, "")

    init {
        // flow not kept
        store.getAsFlow(ProbeKeys.observer, "")
    }
    val observerAlias = store.getAsFlow(ProbeKeys.observerAlias, "")

    /**
     * This reads the takeFloorDuration key, which is where updateSettings writes retryNumber; the
     * next two properties follow the same key mapping, so both sides must change together.
     */
    val retryNumber = store.getAsFlow(ProbeKeys.takeFloorDuration, 2)
    val takeFloorDuration = store.getAsFlow(ProbeKeys.waitFloorDuration, 2)

    val waitFloorDuration = store.getAsFlow(ProbeKeys.waitCallDuration, 15)
    /**
     * The status is stored as the Int value of a ConversationStatus, defaulting to ENDED's value.
     */
    @JvmField val status = IndexedFlow(store.getAsFlow(ProbeKeys.status,
        defaultState.value), 2)

    val autoAnswerInfo = store.getAsFlow(ProbeKeys.settingProbeTestAutoAnswerInfo, true)
    @JvmField val executed = store.getAsFlow(ProbeKeys.executed, 0)
    @JvmField val successful = store.getAsFlow(ProbeKeys.successful, 0)
    @JvmField val failed = store.getAsFlow(ProbeKeys.failed, 0)
    @JvmField val aborted = store.getAsFlow(ProbeKeys.aborted, 0)
    @JvmField val startTime = store.getAsFlow(ProbeKeys.startTime, 0L)
    @JvmField val endTime = store.getAsFlow(ProbeKeys.endTime, 0L)
    @JvmField val alarmTime = store.getAsFlow(ProbeKeys.alarmTime, -1L)

    /**
     * Writes the same defaults the flows above use, e.g. 2, 2 and 15 for the durations; status,
     * counters, start, end and alarm times are left as they are.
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
        store.save(ProbeKeys.takeFloorDuration, retryNumber)
        store.save(ProbeKeys.waitFloorDuration, takeFloorDuration)
        store.save(ProbeKeys.waitCallDuration, waitFloorDuration)
    }

    /** Whether the probe test answers its calls by itself (the auto-answer setting of the scenario). */
    suspend fun saveAutoAnswerInfo(isAutomatic: Boolean) {
        store.save(ProbeKeys.settingProbeTestAutoAnswerInfo, isAutomatic)
    }

    suspend fun saveState(state: ConversationStatus) {
        store.save(ProbeKeys.status, state.value)
    }

    /**
     * The cast throws ClassCastException when the key holds a non-String value; getInt below does
     * the same for non-Int values.
     */
    suspend fun getString(key: Preferences.Key<Any?>, defaultValue: String): String = store.getSingleShot(key, defaultValue) as String

    suspend fun getInt(key: Preferences.Key<Any?>, defaultValue: Int): Int = store.getSingleShot(key, defaultValue) as Int

    /** The time the scheduled probe test starts at, -1 when none is scheduled. */
    suspend fun saveAlarmTime(time: Long) {
        store.save(ProbeKeys.alarmTime, time)
    }

    /**
     * These putters accept any key, so the value type must match what readers of that key cast to.
     */
    suspend fun putLong(key: Preferences.Key<Any?>, value: Long) {
        store.save(key, value)
    }

    suspend fun putInt(key: Preferences.Key<Any?>, value: Int) {
        store.save(key, value)
    }

    suspend fun putString(key: Preferences.Key<Any?>, value: String) {
        store.save(key, value)
    }

    /** The scenario state as it is stored. */
    val stateFlow
        get() = status

    /** A stored string setting, read on the calling thread. */
    fun getStringPreferenceBlocking(key: Preferences.Key<Any?>, defaultValue: String): String =
        runBlocking { store.getSingleShot(key, defaultValue) as String }

    /**
     * Maps the stored Int back to a status; a value matching no constant gives ENDED, as does a
     * missing entry through the default.
     */
    suspend fun loadState(): ConversationStatus {
        val raw = store.getSingleShot(ProbeKeys.status, defaultState.value) as Int
        return ConversationStatus.values().firstOrNull { it.value == raw } ?: ConversationStatus.ENDED
    }

    companion object {
        val defaultState = ConversationStatus.ENDED

        /**
         * Volatile so a repository published by one thread is seen by others before they take the
         * lock.
         */
        @Volatile
        private var instance: SettingsRepository? = null

        /** The one repository of the probe test, made on first use. */
        @JvmStatic
        fun getInstance(): SettingsRepository =
            instance ?: synchronized(this) { instance ?: SettingsRepository().also { instance = it } }

        /**
         * Returns the same repository as getInstance.
         */
        fun instance(): SettingsRepository = getInstance()

        /** The one repository as a settable property, for callers that make it themselves. */
        var sharedInstance: SettingsRepository?
            get() = instance
            set(value) {
                // Setting null makes the next getInstance build a fresh repository; setting a
                // value changes what all later callers get.
                instance = value
            }
    }
}
