package app.kms

import android.content.Context
import app.di.PreferenceStore
import database.DatabaseProvider
import core.SdkEnvironment
import com.dormeren.smartms.lib.core.network.voip.DirectModeManager
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import kotlinx.coroutines.delay

class ControlTask {
    /**
     *  Resets all KMS-related key materials, metadata, and synchronization flags.
     *
     *  Steps performed:
     *  - Remove all records from the GMK table in the local database (optional)
     *  - Clear stored KeyMaterialsCurrent and KeyMaterialsNext from the preferences
     *  - Reset KeyMaterialsRenewalNextTimestamp to 0
     *  - Set CskSynced to false
     *  - Remove CskData from the preferences
     *  - Remove InitKeys flag
     */
    suspend fun resetKeyMaterials(startDirectMode: Boolean, context: Context) {
        // GMK rows are deleted only when direct mode is being started; the preference entries
        // below are cleared in both cases.
        if (startDirectMode) {
            val db = DatabaseProvider.getInstance(context).gmkDao()
            db.deleteDBData()
        }
        // Each call opens a separate editor, so the six changes are not applied as one atomic
        // update.
        PreferenceStore.getPreferences(context).remove("KeyMaterialsCurrent")
        PreferenceStore.getPreferences(context).remove("KeyMaterialsNext")
        // A timestamp of 0 is stored here instead of removing the key, so any renewal check
        // comparing against it sees a time already passed.
        PreferenceStore.getPreferences(context).putLong("KeyMaterialsRenewalNextTimestamp", 0)
        PreferenceStore.getPreferences(context).putBoolean("CskSynced", false)
        PreferenceStore.getPreferences(context).remove("CskData")
        PreferenceStore.getPreferences(context).remove("InitKeys")
    }

    /**
     * Stops the running VoIP sessions, switches direct mode on or off and then reconnects the channels.
     */
    suspend fun controlDirectMode(startDirectMode: Boolean, onDirectModeStateChange: (() -> Unit)?) {


        val context = SdkEnvironment.sdkState.context
        // Sessions are stopped before the mode switch so no channel keeps running on the previous
        // transport.
        VoipSessionManager.getInstance().stopVoipSessions(context)
        val channelDao = DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).voipChannelDao()

        // Every channel's active status is set to the current time in milliseconds, written as a
        // string.
        channelDao.updateAllChannelsActiveStatus(System.currentTimeMillis().toString())
        // The force-stopped session list is cleared so that reconnectChannels can reconnect every
        // channel.
        PreferenceStore.getPreferences(context).put("channels_sessions_ids_force_stopped", "")

        if (startDirectMode) {
            DirectModeManager.initiateDirectModeUA(context)
        } else {
            DirectModeManager.stopDirectMode()
        }
        // A fixed 600 ms pause separates the mode change from reconnecting channels.
        delay(600)
        VoipSessionManager.getInstance().reconnectChannels()
        // The optional callback runs only after channels have been reconnected.
        onDirectModeStateChange?.invoke()

    }

}
