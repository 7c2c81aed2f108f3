/*
 * Answers emergency-state questions for one conversation and for phone numbers using the thread
 * and message DAOs, and settles an alert left in pending mode. The threadId property is parsed to
 * Int by isAlertOn and updateEmergencyAlertState. checkPendingEmergencyAlert ignores it and reads
 * the thread id stored in EmergencyMessageSettings instead. That check finds the newest matching
 * message of the pending thread and adds the configured validity window to its local date. It then
 * either arms a timeout in EmergencyAlertManager for the time left or stops the alert at once
 * through STWEmergencyApi.
 */
package app.account.events

import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.data.sync.item.EmergencyMessageSettings
import com.dormeren.smartms.lib.core.service.EmergencyAlertManager
import android.util.Pair
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import core.SdkEnvironment
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.di.PreferenceStore

class EmergencyStatusCoroutine(var threadId: String) {

  suspend fun isAlertOn(): Boolean {
    Logger.d(
      Pair.create("EmergencyProviderImpl", "isAlertOn"),
      "EMERGENCY",
      "isAlertModeOn"
    )
    if (threadId.isEmpty()) {
      Logger.w(
        Pair.create("EmergencyProviderImpl", "isAlertOn"),
        "EMERGENCY",
        "thread id is empty"
      )
      return false
    }
    // A non-numeric threadId makes toInt throw NumberFormatException instead of returning false.
    val threadIdInt = threadId.toInt()

    val threadEntity = DatabaseProvider.getInstance(context = SdkEnvironment.sdkState.context)
      .threadDao()
      .findById(threadId = threadIdInt)

    if (threadEntity == null) {
      Logger.w(
        Pair.create("EmergencyProviderImpl", "isAlertOn"),
        "EMERGENCY",
        "thread Entity is null"
      )
      return false
    }

    // The alert is on while the thread's emergency_alert_state is 1 or 3 (as ThreadDao and
    // LocalDao.queryIsDradaVoOrMessageAlertOn count it).
    return threadEntity.emergencyAlertState == 1L || threadEntity.emergencyAlertState == 3L
  }

  suspend fun isPhoneInEmergencyState(phoneNumber: String): Boolean {
    // A blank number returns false before any query. Otherwise the match is exact, so the same
    // number with spaces or in another format is not found.
    if (phoneNumber.trim().isEmpty()) {
      Logger.d(
        Pair.create("EmergencyProviderImpl", "isPhoneInEmergencyState"),
        "EMERGENCY", "phoneNumber is empty"
      )
      return false
    }

    // Addresses linked to emergency alerts that are still on
    val conversationDao = DatabaseProvider.getInstance(context = SdkEnvironment.sdkState.context)
      .threadDao()

    val phoneNumbers =
      conversationDao.getPhoneNumberWithEmergencyAlert()

    // A null or empty DAO result means no alerter exists, so the answer is false.
    if (!phoneNumbers.isNullOrEmpty()) {
      for (phone in phoneNumbers) {
        if (phone.phoneNumber == phoneNumber) {
          // phoneNumber is in emergency state
          return true
        }
      }
    }
    return false
  }

  suspend fun checkPendingEmergencyAlert() {
    // The default of true makes a missing key count as a finished migration; only an explicit
    // false stops the check.
    val databaseMigrationCompleted = PreferenceStore
      .getPreferences(SdkEnvironment.sdkState.context)
      .getBoolean("MIGRATION_PROCESS_COMPLETED", true)

    if (!databaseMigrationCompleted) {
      Logger.w(
        Pair.create("EmergencyAlertProviderImpl", "checkPendingEmergencyAlert"),
        "EMERGENCY", "abort task since database is upgrading"
      )
      return
    }

    val threadId = EmergencyMessageSettings.getEmergencyMessageCurrentThreadId()
    // A missing or non-numeric stored id becomes 0, which skips the query and leaves threadPending
    // null.
    val emergencyThreadId = threadId?.toIntOrNull() ?: 0
    // In that thread, the query keeps messages with box_type not 1, message_subtype 2 and no
    // attachment, while the thread's emergency_alert_state is 1. It sorts them newest first by
    // server date, server message id and row id, and returns one row with its local date and the
    // thread's group id.
    val threadPending =
      if (emergencyThreadId == 0) null else DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).messageDao().getLocalDateAndGroupIdOfThreadPending(
        SupportSQLiteQueryBuilder.builder("messages m  INNER JOIN threads t  ON  m.ref_thread_id=t.thread_id AND  m.ref_thread_id=?")
          .columns(arrayOf(" m.local_date AS local_date", " t.group_id AS group_id "))
          .selection(
            " m.box_type != 1 AND  m.message_subtype = 2 AND  m.ref_attachment_id is null  AND  t.emergency_alert_state = 1",
            arrayOf(emergencyThreadId.toString())
          )
          .orderBy(" m.server_date DESC  , m.server_message_id DESC  , m._id DESC ")
          .limit("1")
          .create()
      )
    if (threadPending == null) {
      return
    }

    val groupId = threadPending.groupId.orEmpty()
    Logger.d(
      Pair.create("EmergencyAlertProviderImpl", "checkPendingEmergencyAlert"),
      "EMERGENCY", " groupId = $groupId"
    )

    val creationDateOfLastThreadPending = threadPending.localDate.orEmpty()
    // Both a local date and a group id are needed; if either is null or empty, nothing is
    // scheduled or stopped.
    if (creationDateOfLastThreadPending.isEmpty() || groupId.isEmpty()) {
      return
    }

    // hours to milliseconds
    val emergencyAlertPendingModeValidity =
      EmergencyMessageSettings.getEmergencyMessagePendingModeValidity() * 3600000L
    Logger.d(
      Pair.create("EmergencyAlertProviderImpl", "checkPendingEmergencyAlert"),
      "EMERGENCY",
      " emergencyAlertPendingModeValidity = $emergencyAlertPendingModeValidity"
    )

    // localDate must hold digits in milliseconds comparable with System.currentTimeMillis; any
    // other text makes toLong throw.
    val creationDateOfLastThreadPendingInMillis = creationDateOfLastThreadPending.toLong()
    Logger.d(
      Pair.create("EmergencyAlertProviderImpl", "checkPendingEmergencyAlert"),
      "EMERGENCY",
      " creationDateOfLastThreadPending = $creationDateOfLastThreadPendingInMillis"
    )

    val currentTimeMillis = System.currentTimeMillis()
    Logger.d(
      Pair.create("EmergencyAlertProviderImpl", "checkPendingEmergencyAlert"),
      "EMERGENCY",
      " currentTimeMillis = $currentTimeMillis"
    )

    // Example: a local date of 1,000,000 ms and a 2-hour validity (7,200,000 ms) expire at
    // 8,200,000. At 8,000,000 the timeout is armed for 200,000 ms; at 8,300,000 the alert is
    // stopped now. Equal times arm a zero delay.
    val alertExpirationTime =
      creationDateOfLastThreadPendingInMillis + emergencyAlertPendingModeValidity
    if (alertExpirationTime >= currentTimeMillis) {
      val endTimeDelay = alertExpirationTime - currentTimeMillis

      // send Emergency Alert Off after the end of alert pending mode validity
      Logger.d(
        Pair.create("EmergencyAlertProviderImpl", "checkPendingEmergencyAlert"),
        "EMERGENCY",
        " send Emergency Alert Off after = $endTimeDelay"
      )
      EmergencyAlertManager.getInstance().startEmergencyAlertPendingModeValidityTimeOut(SdkEnvironment.sdkState.context, endTimeDelay)
    } else {
      Logger.d(
        Pair.create("EmergencyAlertProviderImpl", "checkPendingEmergencyAlert"),
        "EMERGENCY",
        " need to send Emergency Alert Off"
      )
      if (threadId.isNullOrEmpty()) {
        Logger.d(
          Pair.create("EmergencyAlertProviderImpl", "checkPendingEmergencyAlert"),
          "EMERGENCY", "Thread id is null!!"
        )

        return
      }
      // The stop call runs on the IO dispatcher with the thread id read from settings, and this
      // function suspends until it returns.
      withContext(Dispatchers.IO) {
        STWEmergencyApi.stopEmergencyAlert(threadId.toInt())
      }
    }
  }

  /**
   * Writes state 3 for this instance's thread, which isAlertOn counts as on. A non-numeric
   * threadId throws before the write.
   */
  suspend fun updateEmergencyAlertState() {
    val threadIdInt = threadId.toInt()
    DatabaseProvider.getInstance(
      context = SdkEnvironment.sdkState.context
    ).threadDao().updateEmergencyAlertState(state = 3, threadId = threadIdInt)
  }
}
