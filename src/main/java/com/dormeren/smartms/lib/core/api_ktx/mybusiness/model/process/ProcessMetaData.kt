package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.MyBusinessGroupRecipient
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.MyBusinessSingleRecipient
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.RecipientModel
import com.dormeren.smartms.scheduling.util.W3CDateFormat
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * This class represents the data model for the meta data information of a specific process.
 *
 * @property processUUID the unique id of the process
 * @property templateUUID the unique id of the related template
 * @property label the label that is associated to the process
 * @property priority the priority level (LOW=1, MEDIUM=2, HIGH=3)
 * @property priorityUsed true if the priority field is indicated in the form, otherwise: false
 * @property scheduled true if the process is scheduled, otherwise: false
 * @property scheduledDate the approximate date of the scheduled process expressed in milliseconds
 * @property due true if the process is due, otherwise: false
 * @property dueDate the approximate date of the deadline of the process expressed in milliseconds
 * @property repeat true if the process is repeatable, otherwise: false
 * @property repeatFrequencyUnit the repeat frequency unit
 * @property repeatFrequencyValue the repeat frequency value
 * @property repeatOn the days on which the process is repeated, if any
 * @property repeatEndDate if exists, indicate the end time of the process expressed in milliseconds
 * @property recipients list of [RecipientModel] to which the process is sent
 * @property participants list of [RecipientModel] that are involved on the process
 * @property recipientsNotAllowed that adds an exclusion rule of current recipientsList
 * @property action the current action status of the process
 * @property version the version number on the server
 * @property draftVersion the draft version number
 * @property creatorDate the creation date by which the initiator has created the process
 * @property creatorTimezone the time zone of the device from which the process was created
 * @property processTotalSteps the total number of the process steps
 * @property escalationLevel indicates the escalation level of the process
 * @property nextEscalationDate indicates the next escalation step on the server
 * @property subVersion the sub version number
 * @property tag indicate some extra data about the process state
 * @property sender the recipient that the process was sent from
 * @property senderName the sender name
 * @property initiator the first recipient that the process was sent from
 * @property initiatorName the first sender name
 * @property parentProcessId if a process contains sub processes, indicates the uid of the main process
 * @property isRepeat true if the process is included in a repetition operation
 * @property lastRepeat true if the last repeated process
 * @property serverDate the server date expressed in milliseconds
 * @property parentCreationDate the parent process creation date
 * @property creationDate the date of the creation of the process expressed in milliseconds
 */
class ProcessMetaData @Throws(JSONException::class) constructor(json: JSONObject) {
    val processUUID: String
    val templateUUID: String
    val label: String
    val priority: Int
    val priorityUsed: Boolean
    val scheduled: Boolean
    var scheduledDate: Long = 0
        private set
    val due: Boolean
    var dueDate: Long = 0
        private set
    val repeat: Boolean
    var repeatFrequencyUnit: Int = 0
        private set
    var repeatFrequencyValue: Int = 0
        private set
    var repeatOn: String? = null
        private set
    var repeatEndDate: Long = 0
        private set
    val recipients: List<RecipientModel>
    val participants: List<RecipientModel>
    var recipientsNotAllowed: List<RecipientModel>? = null
        private set
    val action: String
    val version: Int
    val draftVersion: Int
    val creatorDate: Long
    val creatorTimezone: String
    val processTotalSteps: Int
    val escalationLevel: Int
    var nextEscalationDate: Long = 0
        private set
    val subVersion: Int
    val tag: String?
    val sender: String
    val senderName: String
    val initiator: String
    val initiatorName: String
    val parentProcessId: String
    val isRepeat: Boolean
    val lastRepeat: Boolean
    val serverDate: Long
    var parentCreationDate: Long = 0
        private set
    var parentProcessVersion: Int = 0
        private set
    var parentProcessLabel = ""
        private set
    val creationDate: Long

    /**
     * Required keys are read with get* and throw JSONException when absent; optional keys use opt*
     * defaults, so a payload missing only optional fields still parses.
     */
    init {
        processUUID = json.getString("ProcessId")
        templateUUID = json.getString("TemplateId")
        label = json.getString("Label")
        priority = json.optInt("Priority", 2)
        priorityUsed = json.optBoolean("PriorityUsed", true)
        scheduled = json.optBoolean("Scheduled", false)
        var scheduledDateStr: String = json.optString("ScheduledDateTime")
        // optString returns an empty string for a missing key and the text "null" for a JSON null,
        // so both are rejected and the date stays 0.
        if (scheduledDateStr.length > 0 && JSONObject.NULL.toString() != scheduledDateStr) {
            scheduledDate = getDateMilliseconds(scheduledDateStr)
        }
        due = json.optBoolean("Due", false)
        var dateStr: String = json.optString("DueDateTime")
        if (dateStr.length > 0 && JSONObject.NULL.toString() != dateStr) {
            dueDate = getDateMilliseconds(dateStr)
        }
        repeat = json.optBoolean("Repeat", false)
        // The repeat fields are read only when Repeat is true; otherwise the unit and value stay
        // 0, repeatOn stays null and repeatEndDate stays 0.
        if (repeat) {
            this.repeatFrequencyUnit = json.getInt("RepeatFrequencyUnit")
            this.repeatFrequencyValue = json.getInt("RepeatFrequencyValue")
            this.repeatOn = json.optString("RepeatOn")
            // Unlike the other dates, RepeatEndDate is required once Repeat is true, and getString
            // throws if it is absent.
            dateStr = json.getString("RepeatEndDate")
            if (dateStr.length > 0 && JSONObject.NULL.toString() != dateStr) {
                this.repeatEndDate = getDateMilliseconds(dateStr)
            }
        }
        // Both name indexes are required even when every recipient list is empty, because they are
        // fetched before parsing.
        val groupsIndex = json.getJSONObject("GroupNames")
        val subscribersIndex = json.getJSONObject("SubscriberNames")
        val recipientsJsonArray = json.getJSONArray("Recipients")
        recipients = parseRecipients(recipientsJsonArray, subscribersIndex, groupsIndex)
        val participantsJsonArray = json.getJSONArray("Participants")
        participants = parseRecipients(participantsJsonArray, subscribersIndex, groupsIndex)
        // recipientsNotAllowed stays null when the array is absent, which is distinct from an
        // empty list when it is present but empty.
        val recipientsNotAllowedJsonArray = json.optJSONArray("RecipientsNotAllowed")
        if (recipientsNotAllowedJsonArray != null)
            recipientsNotAllowed = parseRecipients(recipientsNotAllowedJsonArray, subscribersIndex, groupsIndex)
        action = json.getString("Action")
        version = json.getInt("Version")
        draftVersion = json.optInt("DraftVersion", 0)
        val creatorDateStr = json.getString("CreatorDate")
        // CreatorDate is required; an unparsable value still yields the current time rather than
        // an exception.
        creatorDate = getDateMilliseconds(creatorDateStr)
        creatorTimezone = json.getString("CreatorTimezone")
        // The key read here is ProgressTotalSteps, not ProcessTotalSteps.
        processTotalSteps = json.optInt("ProgressTotalSteps", 0)
        escalationLevel = json.optInt("EscalationLevel", 0)

        var nextEscalationDateStr: String = json.optString("NextEscalationDate")
        if (nextEscalationDateStr.length > 0 && JSONObject.NULL.toString() != nextEscalationDateStr)
            nextEscalationDate = getDateMilliseconds(nextEscalationDateStr)

        // This key is lower camel case, unlike the other keys.
        this.subVersion = json.optInt("subVersion", 0)
        this.tag = json.optString("Tag")

        this.sender = json.getString("Sender")
        this.senderName = json.getString("SenderName")
        this.initiator = json.getString("Initiator")
        this.initiatorName = json.getString("InitiatorName")

        this.parentProcessId = json.optString("ParentProcessId")
        this.isRepeat = json.optBoolean("IsRepeat", false)
        // LastRepeat defaults to true when absent, while IsRepeat defaults to false.
        this.lastRepeat = json.optBoolean("LastRepeat", true)

        var serverDateStr: String = json.getString("ServerDate")
        serverDate = getDateMilliseconds(serverDateStr)
        val parentCreationDateStr: String = json.optString("ParentCreationDate")
        if (parentCreationDateStr.length > 0 && JSONObject.NULL.toString() != parentCreationDateStr) {
            this.parentCreationDate = getDateMilliseconds(parentCreationDateStr)
        }
        val parentLabel: String = json.optString("CallProcessParentLabel")
        if (parentLabel.length > 0 && JSONObject.NULL.toString() != parentLabel) {
            parentProcessLabel = parentLabel
        }

        // optInt yields an Int, so it is never JSONObject.NULL and the assignment always runs; a
        // missing key gives 0.
        val version = json.optInt("CallProcessParentVersion")
        if (JSONObject.NULL != version) {
            parentProcessVersion = version
        }

        // Falls back to the creator date when no creation date is given
        creationDate = if (json.has("CreationDate"))
            getDateMilliseconds(json.getString("CreationDate"))
        else
            creatorDate
    }

    /**
     * Any parse failure is swallowed and replaced by the current time, so callers cannot tell a
     * bad date from a real one. A new formatter is built per call.
     */
    private fun getDateMilliseconds(utcDate: String): Long {
        val mSdf = W3CDateFormat()
        var date: Date
        try {
            date = mSdf.parse(utcDate)
        } catch (e: Exception) {
            date = Date()
        }
        return date.time
    }

    /**
     * Parsing the list of recipients and return [MyBusinessSingleRecipient] or [MyBusinessGroupRecipient].
     * The recipients identifier structure: username@managerUsername for the subscribers and group:groupId for the groups.
     */
    @Throws(JSONException::class)
    private fun parseRecipients(recipientsArray: JSONArray, subscriberNames: JSONObject, groupNames: JSONObject): List<RecipientModel> {
        val recipientsList = ArrayList<RecipientModel>()

        for (i in 0 until recipientsArray.length()) {
            val id = recipientsArray.getString(i)
            // A group id such as "group:42" gives the key "42" in GroupNames and the numeric id
            // 42; a non-numeric id makes toLong throw NumberFormatException.
            if (id.startsWith("group:")) {
                val groupId = id.substringAfter(":", id)
                // getString throws JSONException if the group has no entry in GroupNames, which
                // aborts the whole constructor.
                val groupName = groupNames.getString(groupId)
                recipientsList.add(MyBusinessGroupRecipient(groupId.toLong(), groupName))
            } else {
                // For "alice@bob" the recipient id is "alice" and the manager id "bob"; without
                // "@" both are the whole id.
                val recipientId = id.substringBefore("@")
                val managerId = id.substringAfter("@", id)
                // The subscriber lookup uses the full id, including the manager part, and requires
                // both FN and LN.
                val subscriber = subscriberNames.getJSONObject(id)
                val firstName = subscriber.getString("FN")
                val lastName = subscriber.getString("LN")
                recipientsList.add(MyBusinessSingleRecipient(recipientId, managerId, firstName, lastName))
            }
        }
        return recipientsList
    }
}
