/*
 * Cancels a stored process after a chain of checks. Each failed check sends its own error code to
 * resultCallback on the main thread and stops. The process must exist and have syncInProgress
 * equal to 0. A process scheduled for a future time is cancelled through
 * ProcessCancelScheduleCoroutine under a 10-second limit, before the ownership and version checks
 * are reached. Any other process must be owned and at version 1 or more; it may be renamed and is
 * then sent as a "cancel" step through WakeLockManager.
 */
package app.mybusiness.process

import app.mybusiness.MyBusinessManager
import android.content.Context
import android.util.Pair
import app.messaging2.MyBusinessErrorNotifier
import app.media.WakeLockManager
import app.sip.SipManager
import com.dormeren.smartms.lib.core.data.provider.ProcessFilterDataProvider
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONObject

class CancelProcess(
  private val context : Context,
  private val processUuid : String,
  private val processName : String?,
  private val values : JSONObject?,
  private val listener : () -> Unit,
  private val resultCallback : (result : Any?) -> Unit
  ) : Runnable {

  override suspend fun run(coroutineScope: CoroutineScope) {
    if(processUuid.isEmpty()){
      Logger.w(Pair.create("ProcessManager", "cancelProcess"), "MY_BUSINESS_PROCESS", "processUUID is empty")
      withContext(Dispatchers.Main) {
        MyBusinessErrorNotifier(resultCallback, MyBusinessManager.ERROR_PROCESS_UUID_EMPTY).notify()
      }
      return
    }

    val processItem = DatabaseProvider.DatabaseHolder.getInstance(context).processDao().getProcess(processUuid)
    if (processItem == null) {
      Logger.w(Pair.create("ProcessManager", "cancelProcess"), "MY_BUSINESS_PROCESS", "processItem is null")
      withContext(Dispatchers.Main) {
        MyBusinessErrorNotifier(resultCallback, ERROR_PROCESS_DELETED).notify()
      }
      return
    }
    // Only 0 lets the cancel go on. A null value and any other value, such as 1, both end with
    // ERROR_PROCESS_IS_SYNC.
    val result : Boolean = processItem.syncInProgress != null && processItem.syncInProgress !!.toInt() == 0
    if (!result) {
      Logger.i(
        Pair.create("ProcessManager", "cancelProcess"),
        "MY_BUSINESS_PROCESS",
        "ignore cancel : process item is sync true"
      )
      withContext(Dispatchers.Main) {
        MyBusinessErrorNotifier(resultCallback, MyBusinessManager.ERROR_PROCESS_IS_SYNC).notify()
      }
      return
    } else if (processItem.scheduled == 1 && !processItem.scheduledDate .isNullOrEmpty()
      && processItem.scheduledDate!!.toLong() >= System.currentTimeMillis()
    ) {
      // This branch runs only when scheduled is 1 and scheduledDate, read as milliseconds, is now
      // or later. A date in the past falls through to the ordinary cancel below.
      Logger.i(
        Pair.create("ProcessManager", "cancelProcess"),
        "MY_BUSINESS_PROCESS",
        "The process is scheduled "
      )
      // A scheduled process is cancelled through a request that must answer within the timeout
      val requestID : String = UUID.randomUUID().toString()
      try {
        // withTimeout cancels the schedule request after 10 s and throws
        // TimeoutCancellationException. requestID is created outside the block so that the catch
        // can still use it.
        withTimeout(10000L) {
          ProcessCancelScheduleCoroutine(context, requestID, processUuid, listener, processItem, resultCallback).run(this)
        }
      } catch (e: TimeoutCancellationException){
        Logger.w(Pair.create("ProcessManager", "cancelProcess"), "MY_BUSINESS_PROCESS", "Sending request timeout")
        // Removes the pending request from the SIP queue by its requestID, so it is not sent after
        // the caller has already been told it timed out.
        SipManager.getInstance().removeRequestFromQueue(requestID)
        withContext(Dispatchers.Main) {
          MyBusinessErrorNotifier(resultCallback, MyBusinessManager.ERROR_REQUEST_TIMEOUT).notify()
        }
      }
      return
    } else if(processItem.iOwn == 0){
      Logger.w(
        Pair.create("ProcessManager", "cancelProcess"),
        "MY_BUSINESS_PROCESS",
        "Ignore cancel process since process not owned by user"
      )
      withContext(Dispatchers.Main) {
        MyBusinessErrorNotifier(resultCallback, MyBusinessManager.ERROR_PROCESS_IS_NOT_OWN).notify()
      }
      return
    }
    val currentVersion : Int = processItem.version
    if (currentVersion < 1) {
      Logger.w(
        Pair.create("ProcessManager", "cancelProcess"),
        "MY_BUSINESS_PROCESS",
        "Process not started yet!"
      )
      withContext(Dispatchers.Main) {
        MyBusinessErrorNotifier(resultCallback, ERROR_PROCESS_NOT_STARTED).notify()
      }
      return
    }

    // The new label is written to the database before the cancel step is sent. A null or empty
    // name keeps the stored label.
    if (!processName.isNullOrEmpty()) {
      processItem.label = processName
      DatabaseProvider.DatabaseHolder.getInstance(context).processDao().updateProcess(processItem)
    }

    val onWakeLockListener = ProcessFilterDataProvider(resultCallback,
      listener, false)
    // Values passed by the caller take priority. When values is null, the process data stored for
    // this UUID is sent instead.
    val data = values ?: ProcessManager.getProcessDataJson(context, processUuid)
    WakeLockManager(context, onWakeLockListener).sendNewProcessStep("cancel", null, processUuid, data.toString())

  }

}
