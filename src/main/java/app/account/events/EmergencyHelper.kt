/*
 * Stateless emergency helpers, callable from Java as statics except the suspend function. They
 * parse a comma-separated recipient string into group and single recipients and switch geolocation
 * to emergency mode for an outgoing session. They also decide whether the local user started a
 * channel emergency, report whether any emergency feature is active from the local DAO and the
 * call manager, and list alerter numbers with their levels from the thread DAO. Each call reads
 * the SDK context, DAOs or call manager afresh and keeps nothing between calls.
 */
package app.account.events

import app.contacts.LocalDao
import app.geolocation.GeolocationManager
import android.util.Pair
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import database.DatabaseProvider
import common.currentUserAddress

object EmergencyHelper {
  /**
   * A null or empty input gives an empty list, and entries are not trimmed. Example:
   * "group:12,alice@site,group:12,555" gives group 12, single alice with domain site, and single
   * 555 with a null domain. The second group:12 is dropped because distinctBy keeps the first
   * entry for each key.
   */
  @JvmStatic
  fun getEmergencyRecipients(emergencyMessageRecipients: String?): List<STWRecipient> {
    Logger.d(
      Pair.create("EmergencyProviderImpl", "getEmergencyRecipients"),
      "EMERGENCY", "init get emergency recipients "
    )
    if (emergencyMessageRecipients.isNullOrEmpty()) {
      Logger.w(
        Pair.create("EmergencyProviderImpl", "getEmergencyRecipients"),
        "EMERGENCY", "emergencyMessageRecipients is null or empty "
      )
      return emptyList()
    }
    // Comma separated recipients:
    // "group:<id>" -> group
    // "<user>@<domain>" or a plain number -> contact single
    val recipients = emergencyMessageRecipients.split(",")
      .map { recipient ->
        when {
          recipient.startsWith(prefix = "group:") -> {
            // replace strips every "group:" occurrence. A non-numeric id makes toLong throw
            // NumberFormatException, which aborts the whole parse.
            val groupId = recipient.replace(oldValue = "group:", newValue = "")
            STWRecipientGroup(groupId.toLong(), recipient)
          }
          recipient.contains("@") -> {
            // Only the text before the first "@" and the text between the first and second "@" are
            // kept. "alice@" gives an empty domain.
            STWRecipientSingle(
              recipient.split("@")[0],
              recipient.split("@")[1]
            )
          }
          else -> STWRecipientSingle(recipient, null)
        }
      }
      .distinctBy {
        // The code treats type 1 as a group and casts every other entry to a single. Groups are
        // deduplicated by id and singles by international number.
        if (it.type == 1) (it as STWRecipientGroup).groupId else (it as STWRecipientSingle).internationalNumber
      }
    Logger.d(
      Pair.create("EmergencyProviderImpl", "getEmergencyRecipients"),
      "EMERGENCY", "recipients $recipients "
    )
    return recipients
  }

  /**
   * This user starts an emergency session: geolocation goes to its emergency mode (STWPTTCall's
   * stop of an outgoing emergency session turns it off again).
   */
  @JvmStatic
  fun markLocalEmergencySession() {
    Logger.d(Pair.create("EmergencyProviderImpl", "markLocalEmergencySession"), "EMERGENCY", "outgoing emergency session")
    GeolocationManager.enableGeolocationEmergencyMode(SdkEnvironment.sdkState.context, true)
  }

  /**
   * Only the user part of the initiator is compared; its domain is ignored. Example: with current
   * user "bob", an initiator of "bob@site" or "bob" gives true. A null initiator or an empty
   * current user gives false.
   */
  @JvmStatic
  fun iAmChannelEmergencyInitiator(call: STWPTTCall): Boolean {
    val currentUserAddress = currentUserAddress()
    val emergencyInitiator = call.channelEmergencyInitiator
    STWLoggerHelper.LOGGER.d(
      Pair.create("EmergencyProviderImpl", "iAmChannelEmergencyInitiator"),
      "EMERGENCY",
      "emergencyInitiator = $emergencyInitiator"
    )
    // The initiator comes as "user@domain" or as a bare user
    val initiatorAddress = if (emergencyInitiator == null) {
      null
    } else if (emergencyInitiator.contains("@")) {
      emergencyInitiator.split("@")
        .let { parts -> parts.first() to parts.getOrNull(1) }
    } else {
      emergencyInitiator to null
    }

    if (currentUserAddress.isEmpty() || initiatorAddress == null || currentUserAddress != initiatorAddress.first) {
      return false
    }
    return true
  }

  /**
   * All three sources are queried on every call, and the result is true when any one is on: the
   * local DAO flag, an outgoing emergency call, or an outgoing emergency ambient-listening call.
   */
  @JvmStatic
  fun existAtLeastOneEmergencyFeatureActive(): Boolean {
    val isDradaVoOrEmergencyAlertOn =
      LocalDao.queryIsDradaVoOrMessageAlertOn()
    Logger.d(
      Pair.create("EmergencyProviderImpl", "existAtLeastOneEmergencyFeatureActive"),
      "EMERGENCY",
      "isDradaVoOrEmergencyAlertOn = $isDradaVoOrEmergencyAlertOn"
    )
    val emergencyCalls = STWCallManager.getInstance().outgoingEmergencyCalls()
    val isEmergencyCallOn = emergencyCalls.isNotEmpty()
    val emergencyAmbientListeningCalls =
      STWCallManager.getInstance().outgoingEmergencyAmbientListeningCalls()
    val isEmergencyAmbientListeningCallOn = emergencyAmbientListeningCalls.isNotEmpty()
    Logger.d(
      Pair.create("EmergencyProviderImpl", "existAtLeastOneEmergencyFeatureActive"),
      "EMERGENCY",
      "isEmergencyCallOn = ${isEmergencyCallOn}isEmergencyAmbientListeningCallOn = $isEmergencyAmbientListeningCallOn"
    )
    return isDradaVoOrEmergencyAlertOn or isEmergencyCallOn or isEmergencyAmbientListeningCallOn
  }

  /**
   * The alerter numbers of the conversations whose emergency alert is on, each with its alert
   * level (the threads' alerter_number / emergency_alert_level, as ThreadDao reads them). Null
   * when the DAO gives none; an empty DAO result gives an empty list.
   */
  suspend fun getNumbersInEmergencyState(): List<Pair<String, Int>>? {
    val emergencyAlertMessagesByFromPhoneNumbers = DatabaseProvider.getInstance(
      context = SdkEnvironment.sdkState.context
    ).threadDao().getPhoneNumberWithEmergencyAlert()

    var numbersInEmergencyState: List<Pair<String, Int>>? = null
    if (emergencyAlertMessagesByFromPhoneNumbers != null) {
      // One pair per alerter, in the order the DAO returns them.
      val list = ArrayList<Pair<String, Int>>(emergencyAlertMessagesByFromPhoneNumbers.size)
      for (emergencyMessage in emergencyAlertMessagesByFromPhoneNumbers) {
        list.add(Pair(emergencyMessage.phoneNumber, emergencyMessage.alertLevel))
      }
      numbersInEmergencyState = list
    }

    Logger.d(
      Pair.create("EmergencyProviderImpl", "getNumbersInEmergencyState"),
      "EMERGENCY",
      " numbersInEmergencyState $numbersInEmergencyState "
    )
    return numbersInEmergencyState
  }
}
