/*
 * Handles the result callbacks of a request made through DataProvider(24), switching on the type
 * given at construction. For type 0, every outcome clears the OperationalStatusUpdatePending
 * preference. On success it also writes the new status to the database in a coroutine and
 * dispatches an OperationalStatusUpdated event only if that write reports success. Other types
 * only log the outcome, using status as the tab in their messages.
 */
package app.operationalstatus2

import app.di.PreferenceStore
import app.valviro.state.OperationalStatusDBHelper
import app.notify.OperationalStatusNotifier
import app.sip.request.BaseRequest
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import com.dormeren.smartms.lib.core.data.sync.item.BooleanPreferenceWriter
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import android.util.Pair
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// type 0 handles the operational status update request, any other type the "load more processes" request
class SyncTaskHandler(private val status: Int, private val type: Int) : DataProvider(24) {
    /**
     * Runs when the request succeeds. The status field carries the requested operational status
     * for type 0 and the tab for the other types.
     */
    override fun onSuccess(result: Any?) {
        when (type) {
            0 -> {
                Logger.d(Pair.create("OperationalStatusSipHelper", "updateUserOperationalStatus"), "OPERATIONAL_STATUS", " Change OperationalStatusItem success ")
                Logger.d(Pair.create("OperationalStatusPrefHelper", "updateOperationalStatusPending"), "OPERATIONAL_STATUS", "update default operational status list in preferences")
                val preferences = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                // The pending flag is cleared before the database write, so it stays false even
                // when that write fails.
                BooleanPreferenceWriter.putBoolean(preferences, false, "OperationalStatusUpdatePending")
                // The database update runs later on the IO dispatcher; onSuccess returns before it
                // finishes.
                SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
                    // A false result means the stored status was not changed, so the event is
                    // skipped and listeners never hear of a value the database does not hold.
                    val updated = OperationalStatusDBHelper.updateMyOperationalStatus(SdkEnvironment.sdkState.context, status)
                    if (!updated) {
                        Logger.w(Pair.create("OperationalStatusSipHelper", "updateUserOperationalStatus"), "OPERATIONAL_STATUS", "my operational status does not updated")
                        return@launch
                    }

                    // Listeners are notified only after the database already holds the new status,
                    // so they can read it back.
                    OperationalStatusNotifier.dispatchEvent(AccountEvents.OperationalStatusUpdated(status))
                }
            }

            else -> {
                Logger.d(Pair.create("ProcessesListSyncTask", "handleLoadMoreProcesses"), "MY_BUSINESS_PROCESS", "More processes list request sent successfully for tab" + status)
            }
        }

    }

    override fun onFailure(msg: String?) {
        when (type) {
            0 -> {
                // For type 0 this path also clears the pending update, as onError does.
                BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(SdkEnvironment.sdkState.context), false, "OperationalStatusUpdatePending")
                Logger.w(Pair.create("OperationalStatusSipHelper", "updateUserOperationalStatus"), "OPERATIONAL_STATUS", "Change ReadReceiptStatus success: " + msg)
            }
            else -> Logger.e(Pair.create("ProcessesListSyncTask", "handleLoadMoreProcesses"), "MY_BUSINESS_PROCESS", "More processes list request Failed for tab " + status + " error : " + msg)
        }

    }

    /**
     * Unlike onFailure, this path gets the request and a numeric error code instead of a message.
     * For type 0 it clears the pending flag in the same way.
     */
    override fun onError(request: BaseRequest?, errorCode: Int) {
        when (type) {
            0 -> {
                BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(SdkEnvironment.sdkState.context), false, "OperationalStatusUpdatePending")
                Logger.w(Pair.create("OperationalStatusSipHelper", "updateUserOperationalStatus"), "OPERATIONAL_STATUS", "Change ReadReceiptStatus success: " + errorCode)
            }
            else -> Logger.e(Pair.create("ProcessesListSyncTask", "handleLoadMoreProcesses"), "MY_BUSINESS_PROCESS", "Error on sending More processes list request Values Request= " + request + " error = " + errorCode)
        }

    }
}
