/*
 * Runnable that carries one of many small deferred actions, chosen by taskId, so callers can post
 * them to a thread or executor as a single type. The actions reach app-wide singletons: toasts
 * through MainApplication's context, VoIP call state and audio, SDK lifecycle, migration and
 * database-upgrade callbacks, SIP stack connection resets and thread priority. Each run performs
 * just the action for its taskId, and the instance holds no state other than that id.
 */
package app.util

import android.os.Process
import android.util.Pair
import android.widget.Toast
import app.notify2.CallsMainManager
import com.facebook.react.bridge.ReactMarker
import com.facebook.react.bridge.ReactMarkerConstants
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationTextHelper
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager as MCPTTManager
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.core.network.voip.SipPhoneManager
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.UA
import com.dormeren.smartms.voip.service.VoipMainManager
import java.util.concurrent.ConcurrentLinkedQueue
import app.probetest.ProbeTestScheduler as ProbeTestManager
import core.SdkEnvironment as SdkStateHolder

class DeferredActionRunnable(val taskId: Int) : Runnable {

    private fun noOp() {}

    override fun run() {
        when (taskId) {
            // Shows a short toast with a string resource from the application context.
            // Toast.makeText needs a thread with a Looper, so this id has to run on such a thread,
            // like the main thread.
            0 -> Toast.makeText(
                MainApplication.context,
                MainApplication.context.getString(2132019374),
                Toast.LENGTH_SHORT
            ).show()

            1 -> VoipMainManager.putCallsOnHold()

            2 -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("CallsMainManager", "renvaVelRequestReceiveRingtoneTimerFinish"),
                    "VOIP", " timer reached "
                )

                val currentVoipCall: STWVCall? = CallsMainManager.currentVoipCall
                CallsMainManager.stopRenvaVelRequestRingtoneSound()
            }

            3 -> {
                // The listener is optional; when none is set, ids 3 and 4 do nothing.
                SdkStateHolder.sdkState.applicationStateListener?.onApplicationStarted()
            }

            4 -> {
                SdkStateHolder.sdkState.applicationStateListener?.onApplicationStopped()
            }

            // Ids 7 and 9 both call onMigrationStarted, and 5 reports completion. Ids 6 and 8
            // cover the end and start of the database upgrade.
            5 -> SdkStateHolder.sdkState.migrationCallback.onMigrationCompleted()
            6 -> SdkStateHolder.sdkState.databaseUpgradeCallback.onDataBaseUpgradeCompleted()
            7 -> SdkStateHolder.sdkState.migrationCallback.onMigrationStarted()
            8 -> SdkStateHolder.sdkState.databaseUpgradeCallback.onDatabaseUpgradeStarted()
            9 -> SdkStateHolder.sdkState.migrationCallback.onMigrationStarted()
            10 -> {
                val sipPhoneManager: MCPTTManager = MCPTTManager.getInstance()
                // Checks for null and for a non-empty collection before iterating. Iterating a
                // ConcurrentLinkedQueue tolerates calls being added or removed during the loop.
                if (sipPhoneManager.calls != null && sipPhoneManager.calls!!.size > 0) {
                    for (sipPhone in sipPhoneManager.calls as ConcurrentLinkedQueue<STWVCall>) {
                        // Only calls with callStatus 3 that are not on hold get their speaker
                        // refreshed; e.g. a held call with status 3 is skipped.
                        if (sipPhone.callStatus == 3 && !sipPhone.isSessionOnHold) {
                            sipPhone.refreshSpeaker()
                        }
                    }
                }
            }

            11 -> {
                MainApplication.context
                // Ids 11 and 12 play the same ringtone resource with the same arguments.
                CallAudioPlayer.getInstance().playRingtone(
                    2131951617,
                    0,
                    0,
                    false
                )
            }

            12 -> {
                MainApplication.context
                CallAudioPlayer.getInstance().playRingtone(
                    2131951617,
                    0,
                    0,
                    false
                )
            }

            13 -> {
                // Resets connections first on the session manager's UA, then on the SIP phone UA,
                // and logs each boolean result. The second reset runs even if the first returns
                // false.
                val mcptt = MCPTTManager.getInstance().ua
                val resultReset: Boolean = mcptt.resetConnections()
                Logger.i(
                    Pair.create("MCPTTManager", "resetAllConnections"),
                    "VOIP|VOIP_STACK",
                    ConfigurationTextHelper.translate("mUA reset result = ", resultReset)
                )
                val phoneUA: UA? = SipPhoneManager.phoneUA
                Logger.d(
                    Pair.create("SipPhoneManager", "resetAllConnections"),
                    "SIP_PHONE",
                    "------- RESET CONNECTIONS---------"
                )
                val resultReset1: Boolean = SipPhoneManager.phoneUA.resetConnections()
                Logger.i(
                    Pair.create("MCPTTManager", "resetAllConnections"),
                    "VOIP|VOIP_STACK",
                    ConfigurationTextHelper.translate("PhoneUA reset result = ", resultReset1)
                )
            }

            // Id 17 does nothing. Ids 14 to 16, negative ids and any id above 19 fall through to
            // the probe test in the else branch.
            17 -> {}
            18 -> {
                Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT)
                // The marker is logged after the priority change, so React Native tracing records
                // the switch to the default priority.
                ReactMarker.logMarker(ReactMarkerConstants.CHANGE_THREAD_PRIORITY, "js_default")
            }
            19 -> Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT)
            else -> ProbeTestManager.startProbeTest()
        }
    }
}
