/*
 * Saves a process draft. It checks the UUID, that the process exists and is owned, the name and
 * the values, in that order, and each failure sends its own error code to callback on the main
 * thread. On success, the label and the local-changes flag are written, the draft data and
 * versions are stored, and a "draft" step is sent through WakeLockManager, with
 * ContactSearchListener receiving the outcome.
 */
package app.mybusiness.process

import android.content.Context
import android.util.Pair
import core.AppInstance
import app.messaging2.MyBusinessErrorNotifier
import app.media.WakeLockManager
import app.receiver2.ContactSearchListener
import android.content.ContentValues
import app.mybusiness.MyBusinessManager
import com.dormeren.smartms.lib.core.data.provider.NotificationHelper
import com.dormeren.smartms.lib.core.service.SearchContactManager
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class SaveProcess(
  private val processUuid : String,
  private val context : Context,
  private val processName : String,
  private val values : JSONObject?,
  private val versions : Array<String?>,
  private val listener : () -> Unit,
  private val callback : (result : Any?) -> Unit
) : Runnable {

  override suspend fun run(coroutineScope: CoroutineScope) {
    if(processUuid.isEmpty()){
      Logger.w(Pair.create("ProcessManager", "saveProcess"), "MY_BUSINESS_PROCESS", "processUUID is empty")
      withContext(Dispatchers.Main) {
        MyBusinessErrorNotifier(callback, MyBusinessManager.ERROR_SAVE_PROCESS_UUID_EMPTY).notify()
      }
      return
    }

    val processItem = DatabaseProvider.DatabaseHolder.getInstance(context).processDao().getProcess(processUuid)
    if (processItem == null) {
      Logger.w(Pair.create("ProcessManager", "saveProcess"), "MY_BUSINESS_PROCESS", "processItem is null")
      withContext(Dispatchers.Main) {
        MyBusinessErrorNotifier(callback, ERROR_SAVE_PROCESS_ITEM_NULL).notify()
      }
      return
    }
    // Ownership is checked before the name and values, so a process that is not owned reports
    // ERROR_SAVE_PROCESS_IS_NOT_OWN even when the other inputs are also empty.
    if (processItem.iOwn == 0){
      Logger.w(
        Pair.create("ProcessManager", "saveProcess"),
        "MY_BUSINESS",
        "Ignore save process since process not owned by user"
      )
      withContext(Dispatchers.Main) {
        MyBusinessErrorNotifier(callback, ERROR_SAVE_PROCESS_IS_NOT_OWN).notify()
      }
      return
    }
    if (processName.isEmpty()){
      Logger.w(
        Pair.create("ProcessManager", "saveProcess"),
        "MY_BUSINESS_PROCESS",
        "processName is empty"
      )
      withContext(Dispatchers.Main) {
        MyBusinessErrorNotifier(callback, ERROR_SAVE_PROCESS_NAME_EMPTY).notify()
      }
      return
    }
    // A missing object and the JSONObject.NULL sentinel both count as empty values.
    if (values == null || values == JSONObject.NULL){
      Logger.w(
        Pair.create("ProcessManager", "saveProcess"),
        "MY_BUSINESS_PROCESS",
        "values is empty"
      )
      withContext(Dispatchers.Main) {
        MyBusinessErrorNotifier(callback, ERROR_SAVE_PROCESS_VALUES_EMPTY).notify()
      }
      return
    }
    // After the check, values is known to be non-null. data is the same object, so the stored
    // draft and the sent step carry the same JSON.
    val data : JSONObject = values
    // The draft is stored locally and the versions are updated before the draft is sent, so the
    // local copy is there even if sending fails.
    // As ProcessManager.saveProcess: the label is stored and the process flagged as locally
    // changed, then the values are written as its local draft.
    val updateValues = ContentValues()
    updateValues.put("label", processName)
    updateValues.put("has_local_changes", 1)
    NotificationHelper.getInstance().updateProcessByUuid(context, processUuid, updateValues)
    MyBusinessManager.getInstance().saveProcessDraftData(context, processUuid, processName, data.toString())
    // The versions are given to SearchContactManager with the application context, not the passed
    // context, before the same array is sent with the step.
    SearchContactManager.getInstance().updateVersions(AppInstance.appContext, versions)
    val onWakeLockListener = ContactSearchListener(callback,listener)

    WakeLockManager(context, onWakeLockListener).sendNewProcessStepWithRecipients("draft", processUuid, values.toString(), versions)
  }

}
