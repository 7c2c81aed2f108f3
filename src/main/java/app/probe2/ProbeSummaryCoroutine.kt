/*
 * Builds the probe summary text and starts its delivery. It reads the destination alias and the
 * observer list from settings, puts the call counters in front of the manager's accumulated
 * reportBuilder, and turns the observers into conversation participants. It then asks
 * STWMessagesApi to create a conversation, and the OneToOneConversationCallback it passes then
 * sends the summary. The report text is copied when run builds the summary, so anything appended
 * to reportBuilder afterwards is not part of it.
 */
package app.probe2

import android.util.Pair
import app.probe3.ProbeKeys
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.messaging.util.MessageUtil

internal class ProbeSummaryCoroutine(
    private val manager: ProbeReportManager,
    private val failedCount: Int,
    private val abortedCount: Int,
    private val passedCount: Int,
    private val executedCount: Int
) {

    suspend fun run() {

        // prepare summary
        val destAlias = manager.settingsRepository.getStringPreferenceBlocking(ProbeKeys.destinationAlias, "")
        // Observers are stored as one ';'-separated string, which defaults to empty when unset.
        val observers = manager.settingsRepository.getStringPreferenceBlocking(ProbeKeys.observer, "")

        val summary = StringBuilder()
            .append("----------------------SUMMARY------------------- \n")
            .append("Failed calls : $failedCount \n")
            .append("Aborted calls: $abortedCount \n")
            .append("Passed calls: $passedCount \n")
            .append("Executed calls : $executedCount \n")
            .append("---------------------------------------------------------- \n")
            .append(manager.reportBuilder)
            .toString()

        // A whitespace-only alias becomes empty, and the subject then reads "PROBE of ".
        val destinationAlias = if (destAlias.isBlank()) "" else destAlias


        val recipientsList = mutableListOf<String>()

        //getting observers if any
        val splits = observers.split(";")
        val cleanRecipients = mutableListOf<String>()
        // Empty pieces from doubled or trailing separators are dropped. For example, "a;;b;"
        // splits into a, "", b, "" and keeps a and b, and an empty setting yields no recipients.
        for (recipient in splits) if (recipient != "") cleanRecipients.add(recipient)

        STWLoggerHelper.LOGGER.d(
            Pair("ProbeReportManager", "prepareSummaryReport"),
            "PROBE",
            "recipients: $cleanRecipients"
        )


        recipientsList.addAll(cleanRecipients)

        // Generate recipients list to create conversation
        val phoneNumbers =
            MessageUtil.prepareParticipantArrayString(cleanRecipients, null)


        STWLoggerHelper.LOGGER.d(
            Pair("ProbeReportManager", "createConversation"),
            "PROBE",
            "recipients: $phoneNumbers"
        )

        // Define if the created conversation is 1toOneChat or MultiRecipients
        val conversationType =
            if (phoneNumbers.size <= 1)
                // Zero or one participant selects type 0 and two or more select type 1. For
                // example, observers "a;b" give type 1.
                0
            else
                1

        val subject = "PROBE of $destinationAlias"

        // The summary is handed to the callback, which sends it only after the conversation id
        // comes back.
        STWMessagesApi.createConversation(
            manager.context,
            subject,
            conversationType,
            phoneNumbers,
            false,
            OneToOneConversationCallback(manager, summary)
        )

    }
}
