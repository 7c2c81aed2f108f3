/*
 * Marks a list of processes as read. For each process that has unread versions or a due-date
 * notification flag, it clears the due-date notification, resets the process in ProcessRepository
 * and queues a read request on SipManager. The requests are only queued: their answers go to
 * notifier, and run returns without waiting for them.
 */
package app.mybusiness.process

import android.content.Context
import android.util.Pair
import app.flow.ProcessRepository
import app.sip.RequestContext
import app.sip.SipManager
import app.beacon.SipResponseCallback
import account.response.ResponseResolver
import com.facebook.imagepipeline.nativecode.b_2
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.logger.Logger
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

internal class ReadAllNotifications(
  private val processes : List<STWProcess>,
  private val context : Context,
  private val notifier: SipResponseCallback
) {

  suspend fun run(coroutineScope: CoroutineScope) {
    Logger.i(Pair.create("ProcessManager", "readAllNotification"), "MY_BUSINESS_PROCESS", "readAllNotification")
    processes.forEach { process ->
      val processUUID = process.processUUID
      val unreadVersions: Collection<String>? = process.unreadVersions?.split(",")
      // A skipped process gets no reset and no request. A due-date flag on its own is enough for a
      // process to be handled.
      if ((unreadVersions.isNullOrEmpty()) && !process.dueDateNotified && !process.dueDateWillExpireNotified) {
        Logger.d(Pair.create("ProcessManager", "readAllNotification"), "MY_BUSINESS_PROCESS", "unreadVersions is empty")
        return@forEach
      }
      val currentVersion = process.currentVersion.toString()
      Logger.d(Pair.create("ProcessManager", "readAllNotification"), "MY_BUSINESS_PROCESS", "currentVersion = $currentVersion")
      removeDueDateNotification(context, processUUID, process.dueDateNotified,
        process.dueDateWillExpireNotified
      )
      ProcessRepository.resetProcess(context, processUUID)
      // Each request carries the process's current version and gets a new random uuid, so repeated
      // calls queue separate requests.
      SipManager.getInstance().addRequest(RequestContext(b_2.processReadRequest(context, currentVersion.toInt(), processUUID)
        .apply { this.uuid = UUID.randomUUID().toString() }, notifier, ResponseResolver(false)))
    }
  }
}
