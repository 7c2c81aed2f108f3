/*
 * Gson model of one entry in a call process data file. Each property maps to a JSON key through
 * SerializedName, and the key strings live in the companion object. Gson sets fields by
 * reflection, so properties with private setters can still be filled from JSON while other code
 * can only read them. Equality and hash code depend on processId alone. CallProcessItem parses a
 * list of these and uses the field uuid, label, action, server date and version of the first
 * entry.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import com.google.gson.annotations.SerializedName

/**
 * Gson model of a called process entry, as stored in a call process data file.
 */
class CalledProcessItem {
    /**
     * Gson builds the object through the no-argument constructor, so an absent numeric or boolean
     * key leaves the initial 0 or false.
     */
    @SerializedName(FIELD_PRIORITY)
    var priority = 0
        private set

    @SerializedName(FIELD_PRIORITY_USED)
    var isPriorityUsed = false
        private set

    @SerializedName(FIELD_SCHEDULED)
    var isScheduled = false
        private set

    /**
     * Dates and times stay as raw strings; nothing here parses or checks them.
     */
    @SerializedName(FIELD_SCHEDULED_DATETIME)
    var scheduledDate: String? = null
        private set

    @SerializedName(FIELD_DUE)
    var isDue = false
        private set

    @SerializedName(FIELD_DUE_DATETIME)
    var dueDate: String? = null
        private set

    @SerializedName(FIELD_REPEAT)
    var isRepeat = false
        private set

    /**
     * The property repeatFrequency maps to the RepeatFrequencyUnit key, and repeatValue to
     * RepeatFrequencyValue, so the names do not line up one to one.
     */
    @SerializedName(FIELD_REPEAT_FREQUENCY_UNIT)
    var repeatFrequency = 0
        private set

    @SerializedName(FIELD_REPEAT_FREQUENCY_VALUE)
    var repeatValue = 0
        private set

    @SerializedName(FIELD_REPEAT_ON)
    var repeatOn: String? = null
        private set

    @SerializedName(FIELD_REPEAT_END_DATE)
    var repeatEndDate: String? = null
        private set

    @SerializedName(FIELD_PARENT_PROCESS_ID)
    var parentProcessId: String? = null
        private set

    @SerializedName(FIELD_LAST_REPEAT)
    var lastRepeat = false
        private set

    /**
     * Read from a JSON array of strings; an absent key leaves null rather than an empty list.
     */
    @SerializedName(FIELD_RECIPIENTS)
    var recipientsList: List<String>? = null
        private set

    @SerializedName(FIELD_SENDER)
    var sender: String? = null
        private set

    /**
     * From here on most properties have public setters, so other code may change them after
     * parsing.
     */
    @SerializedName(FIELD_SENDER_NAME)
    var senderName: String? = null

    @SerializedName(FIELD_INITIATOR)
    var initiator: String? = null

    @SerializedName(FIELD_INITIATOR_NAME)
    var initiatorName: String? = null

    @SerializedName(FIELD_ACTION)
    var action: String? = null

    /**
     * Maps to the Version key; CallProcessItem copies it into its own version value.
     */
    @SerializedName(FIELD_VERSION)
    var currentVersion = 0

    @SerializedName(FIELD_DRAFT_VERSION)
    var currentDraftVersion = 0

    @SerializedName(FIELD_CREATOR_DATE)
    var creatorDate: String? = null

    @SerializedName(FIELD_CREATOR_TIME_ZONE)
    var creatorTimezone: String? = null

    @SerializedName(FIELD_SERVER_DATE)
    var serverDate: String? = null

    @SerializedName(FIELD_CREATION_DATE)
    var creationDate: String? = null

    @SerializedName(FIELD_PARENT_CREATION_DATE)
    var parentCreationDate: String? = null

    @SerializedName(FIELD_TEMPLATE_ID)
    var templateId: String? = null
        private set

    @SerializedName(FIELD_PROCESS_ID)
    var processId: String? = null
        private set

    @SerializedName(FIELD_LABEL)
    var label: String? = null
        private set

    @SerializedName(FIELD_PROGRESS_TOTAL_STEPS)
    var progressTotalSteps = 0

    //call process fields
    @SerializedName(CALL_PROCESS_PARENT_PROCESS_ID)
    var callProcessParentProcessId: String? = null

    /**
     * CallProcessItem accepts an entry only when this value equals the form field's uuid.
     */
    @SerializedName(CALL_PROCESS_FIELD_UUID)
    var callProcessFieldUuid: String? = null

    /**
     * A JSON array of strings; CallProcessParentVersion below is read as a string, unlike the
     * integer Version.
     */
    @SerializedName(CALL_PROCESS_TRIGGER_STATUS)
    var callProcessTriggerStatusList: List<String>? = null

    @SerializedName(CALL_PROCESS_PARENT_VERSION)
    var callProcessParentVersion: String? = null

    /**
     * Requires the exact same runtime class, so a subclass instance never equals a
     * CalledProcessItem. Only processId is compared, so two entries with null processId are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || CalledProcessItem::class.java != other.javaClass) {
            return false
        }

        val calledProcessItem = other as CalledProcessItem
        return processId == calledProcessItem.processId
    }

    /**
     * Follows equals: equal process ids give equal hashes, and a null id gives 0.
     */
    override fun hashCode(): Int {
        return processId?.hashCode() ?: 0
    }

    /**
     * String values are wrapped in single quotes, so a null prints as 'null'. The labels use
     * m-prefixed names that differ from the property names.
     */
    override fun toString(): String {
        return ("CalledProcessItem"
                + "{mTemplateId='"
                + templateId + '\''.toString()
                + ", mProcessId='"
                + processId + '\''.toString()
                + ", mLabel='"
                + this.label + '\''.toString()
                + ", mPriority="
                + priority
                + ", mPriorityUsed="
                + isPriorityUsed
                + ", mScheduled="
                + isScheduled
                + ", mScheduledDate='"
                + scheduledDate + '\''.toString()
                + ", mDue="
                + isDue
                + ", mDueDate='"
                + dueDate + '\''.toString()
                + ", mRepeat="
                + isRepeat
                + ", mRepeatFrequency="
                + repeatFrequency
                + ", mRepeatValue="
                + repeatValue
                + ", mRepeatOn='"
                + repeatOn + '\''.toString()
                + ", mRepeatEndDate='"
                + repeatEndDate + '\''.toString()
                + ", mParentProcessId='"
                + parentProcessId + '\''.toString()
                + ", mLastRepeat="
                + lastRepeat
                + ", mRecipientsList="
                + recipientsList
                + ", mSender='"
                + sender + '\''.toString()
                + ", mSenderName='"
                + senderName + '\''.toString()
                + ", mInitiator='"
                + initiator + '\''.toString()
                + ", mInitiatorName='"
                + initiatorName + '\''.toString()
                + ", mAction='"
                + action + '\''.toString()
                + ", mCurrentVersion="
                + currentVersion
                + ", mCurrentDraftVersion="
                + currentDraftVersion
                + ", mCreatorDate='"
                + creatorDate + '\''.toString()
                + ", mCreatorTimezone='"
                + creatorTimezone + '\''.toString()
                + ", mServerDate='"
                + serverDate + '\''.toString()
                + ", mCreationDate='"
                + creationDate + '\''.toString()
                + ", mParentCreationDate='"
                + parentCreationDate + '\''.toString()
                + ", mProgressTotalSteps="
                + progressTotalSteps
                + ", mCallProcessParentProcessId='"
                + callProcessParentProcessId + '\''.toString()
                + ", mCallProcessFieldUuid='"
                + callProcessFieldUuid + '\''.toString()
                + ", mCallProcessTriggerStatusList="
                + callProcessTriggerStatusList
                + ", mCallProcessParentVersion='"
                + callProcessParentVersion + '\''.toString() + '}'.toString())
    }

    /**
     * The public call process keys repeat the strings in CallProcessItem's companion, so both sets
     * must change together to keep parsing and lookup in step.
     */
    companion object {
        const val CALL_PROCESS_PARENT_PROCESS_ID = "CallProcessParentProcessId"
        const val CALL_PROCESS_FIELD_UUID = "CallProcessFieldUuid"
        const val CALL_PROCESS_PARENT_VERSION = "CallProcessParentVersion"
        const val CALL_PROCESS_TRIGGER_STATUS = "CallProcessTriggerStatus"
        const val CALL_PROCESS_PARENT_LABEL = "CallProcessParentLabel"
        const val CALL_PROCESS_STATUS_DISPLAY = "statusDisplay"
        private const val FIELD_TEMPLATE_ID = "TemplateId"
        private const val FIELD_PROCESS_ID = "ProcessId"
        private const val FIELD_LABEL = "Label"
        private const val FIELD_PROGRESS_TOTAL_STEPS = "ProgressTotalSteps"
        private const val FIELD_PRIORITY = "Priority"
        private const val FIELD_PRIORITY_USED = "PriorityUsed"
        private const val FIELD_SCHEDULED = "Scheduled"
        private const val FIELD_SCHEDULED_DATETIME = "ScheduledDateTime"
        private const val FIELD_DUE = "Due"
        private const val FIELD_DUE_DATETIME = "DueDateTime"
        private const val FIELD_REPEAT = "Repeat"
        private const val FIELD_REPEAT_FREQUENCY_UNIT = "RepeatFrequencyUnit"
        private const val FIELD_REPEAT_FREQUENCY_VALUE = "RepeatFrequencyValue"
        private const val FIELD_REPEAT_ON = "RepeatOn"
        private const val FIELD_REPEAT_END_DATE = "RepeatEndDate"
        private const val FIELD_PARENT_PROCESS_ID = "ParentProcessId"
        private const val FIELD_LAST_REPEAT = "LastRepeat"
        private const val FIELD_RECIPIENTS = "Recipients"
        private const val FIELD_SENDER = "Sender"
        private const val FIELD_SENDER_NAME = "SenderName"
        private const val FIELD_INITIATOR = "Initiator"
        private const val FIELD_INITIATOR_NAME = "InitiatorName"
        private const val FIELD_ACTION = "Action"
        private const val FIELD_VERSION = "Version"
        private const val FIELD_DRAFT_VERSION = "DraftVersion"
        private const val FIELD_CREATOR_DATE = "CreatorDate"
        private const val FIELD_CREATOR_TIME_ZONE = "CreatorTimezone"
        private const val FIELD_SERVER_DATE = "ServerDate"
        private const val FIELD_CREATION_DATE = "CreationDate"
        private const val FIELD_PARENT_CREATION_DATE = "ParentCreationDate"
        private const val FIELD_PARTICIPANTS = "Participants"
        private const val FIELD_GROUP_NAMES = "GroupNames"
    }
}
