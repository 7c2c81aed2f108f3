/*
 * Saves a process the user owns, identified by UUID: it checks the input and the stored row,
 * writes the new label and values locally, then sends them as a draft step to the recipients.
 * Failed checks return early and report through onError on the Main dispatcher, with code 1, or
 * code 5 when the process is not owned. The send's listener later calls onSuccess, or onError with
 * code 4, directly and not through Main. Nothing is written when any check fails.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import app.data.entity.ProcessEntity
import android.content.Context
import android.util.Pair
import android.content.ContentValues
import app.mybusiness.MyBusinessManager
import com.dormeren.smartms.lib.core.data.provider.NotificationHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.core.service.SearchContactManager
import core.SdkEnvironment
import app.media.WakeLockManager
import app.recipients.ProgressListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import database.DatabaseProvider
import org.json.JSONObject

internal suspend fun saveProcess(processUUID: String,
                                 context: Context,
                                 onError: ((MyBusinessError) -> Unit)? = null,
                                 processName: String?,
                                 values: JSONObject?,
                                 recipients: Array<String>?,
                                 onSuccess: (() -> Unit)? = null) {
  // The empty UUID is rejected before the database is opened, so no lookup is done for it.
  if (processUUID.isEmpty()) {
    Logger.w(Pair.create("ProcessManager", "saveProcess"), "MY_BUSINESS_PROCESS", "processUUID is empty")
    withContext(Dispatchers.Main) {
      onError?.invoke(MyBusinessError(1, "processUUID is empty!", null))
    }
    return
  }

  // A null result here skips every other check and ends in the not-found branch at the bottom.
  val processDao = DatabaseProvider.getDatabase(context).processDao()
  val processEntity: ProcessEntity? = processDao.getProcess(processUUID)

  if (null != processEntity) {
    // Only iOwn equal to 0 means not owned; any other value lets the save go on. Ownership is
    // checked before the name, so a process the user does not own with an empty name reports code
    // 5, not 1.
    if (processEntity.iOwn == 0) {
      Logger.w(Pair.create("ProcessManager", "saveProcess"), "MY_BUSINESS", "Ignore save process since process not owned by user")
      withContext(Dispatchers.Main) {
        onError?.invoke(MyBusinessError(5, "Cannot save process while user is not the owner", null))
      }
      return
    }

    // Null and "" both fail; a name made only of spaces passes and becomes the label.
    if (processName.isNullOrEmpty()) {
      Logger.w(Pair.create("ProcessManager", "saveProcess"), "MY_BUSINESS_PROCESS", "processName is empty")
      withContext(Dispatchers.Main) {
        onError?.invoke(MyBusinessError(1, "Process name is empty!", null))
      }
      return
    }

    // This catches null and the JSONObject.NULL sentinel. An empty JSONObject passes and is saved
    // as "{}".
    if (values == null || JSONObject.NULL == values) {
      Logger.w(Pair.create("ProcessManager", "saveProcess"), "MY_BUSINESS_PROCESS", "values is empty")
      withContext(Dispatchers.Main) {
        onError?.invoke(MyBusinessError(1, "values is empty!", null))
      }
      return
    }

    val valuesString = values.toString()
    // The local copy is written before the network send, so it is kept even if the send later
    // reports onFailed: the label is stored and the process flagged as locally changed, then the
    // values are written as its local draft (as app.mybusiness.process.saveProcess does).
    val updateValues = ContentValues()
    updateValues.put("label", processName)
    updateValues.put("has_local_changes", 1)
    NotificationHelper.getInstance().updateProcessByUuid(context, processUUID, updateValues)
    MyBusinessManager.getInstance().saveProcessDraftData(context, processUUID, processName, valuesString)

    // Adds the searched (not yet local) recipients, as completeProcess and submitProcess do.
    SearchContactManager.handleAddSearchContact(SdkEnvironment.sdkState.context, recipients)

    // The listener's callbacks are not wrapped in withContext, so onSuccess and onError run on
    // whichever thread the sender calls them from.
    val sender = WakeLockManager(context, object : ProgressListener {
      override fun onStart() {
        Logger.i(Pair.create("ProcessManager", "saveProcess"), "MY_BUSINESS_PROCESS", "onStart")
      }

      override fun onFinish() {
        Logger.i(Pair.create("ProcessManager", "saveProcess"), "MY_BUSINESS_PROCESS", "onFinish")
        onSuccess?.invoke()
      }

      override fun onFailed() {
        Logger.w(Pair.create("ProcessManager", "saveProcess"), "MY_BUSINESS_PROCESS", "onFailed")
        onError?.invoke(MyBusinessError(4, "Cannot synchronize process", null))
      }
    })
    // The step is sent with the "draft" type, the serialized values and the recipients array as
    // given, which may be null.
    sender.sendNewProcessStepWithRecipients("draft", processUUID, values.toString(), recipients)
  } else {
    // Reached only when no row matches processUUID; it still reports code 1, like the input
    // checks.
    Logger.w(Pair.create("ProcessManager", "saveProcess"), "MY_BUSINESS_PROCESS", "processItem is null")
    withContext(Dispatchers.Main) {
      onError?.invoke(MyBusinessError(1, "Process not found!", null))
    }
  }
}
