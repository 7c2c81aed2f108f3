package com.dormeren.smartms.lib.core.api.mybusiness;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Meta data added to the process to get information about it
 */

@Retention(RetentionPolicy.SOURCE)
public @interface STWMetaDataKey {
    /**
     * Version prefix
     */
    String VERSION_PREFIX = "v";
    /**
     * Metadata key: draft version of template that produced the process
     */
    String FIELD_DRAFT_VERSION = "DraftVersion";
    /**
     * Metadata key: version field in the process meta data
     */
    String FIELD_VERSION = "Version";
    /**
     * Metadata key: subVersion field in the process meta data
     */
    String FIELD_SUB_VERSION = "subVersion";
    /**
     * Metadata key: process id field in the process meta data
     */
    String FIELD_PROCESS_ID = "ProcessId";
    /**
     * Metadata key: process template id field in the process meta data
     */
    String FIELD_TEMPLATE_ID = "TemplateId";
    /**
     * Metadata key: process priority field in the process meta data
     */
    String FIELD_PRIORITY = "Priority";
    /**
     * Metadata key: process priority used field in the process meta data
     */
    String FIELD_PRIORITY_USED = "PriorityUsed";
    /**
     * Metadata key: process label field in the process meta data
     */
    String FIELD_LABEL = "Label";
    /**
     * Metadata key: process tag field in the process meta data
     */
    String FIELD_TAG = "Tag";
    /**
     * Metadata key: process sender id field in the process meta data
     */
    String FIELD_SENDER = "Sender";
    /**
     * Metadata key: process sender name field in the process meta data
     */
    String FIELD_SENDER_NAME = "SenderName";
    /**
     * Metadata key: process creation date field in the process meta data
     */
    String FIELD_CREATION_DATE = "CreationDate";
    /**
     * Metadata key: process creator date field in the process meta data
     */
    String FIELD_CREATOR_DATE = "CreatorDate";
    /**
     * Metadata key: process creator time zone field in the process meta data
     */
    String FIELD_CREATOR_TIME_ZONE = "CreatorTimezone";
    /**
     * Metadata key: process server time field in the process meta data
     */
    String FIELD_SERVER_DATE = "ServerDate";
    /**
     * Metadata key: process use recipients field in the process meta data
     */
    String FIELD_RECIPIENTS = "Recipients";
    /**
     * Metadata key: process use not allowed recipients field in the process meta data
     */
    String FIELD_RECIPIENTS_NOT_ALLOWED = "RecipientsNotAllowed";
    /**
     * Metadata key: process total step field in the process meta data
     */
    String FIELD_PROGRESS_TOTAL_STEPS = "ProgressTotalSteps";
    /**
     * Metadata key: process action info field in the process meta data
     */
    String FIELD_ACTION = "Action";
    /**
     * Metadata key: process initiator and participants info fields in the process meta data
     */
    String FIELD_INITIATOR = "Initiator";
    /**
     * Read together with FIELD_INITIATOR.
     */
    String FIELD_INITIATOR_NAME = "InitiatorName";
    String FIELD_GROUP_NAMES = "GroupNames";
    String FIELD_PARTICIPANTS = "Participants";
    /**
     * Metadata key: process subscribers based repetition info field in the process meta data
     */
    String FIELD_REPEAT = "Repeat";
    /**
     * Subscriber names and repeat fields belong with FIELD_REPEAT.
     */
    String FIELD_SUBSCRIBER_NAMES = "SubscriberNames";
    String FIELD_REPEAT_FREQUENCY_VALUE = "RepeatFrequencyValue";
    String FIELD_REPEAT_FREQUENCY_UNIT = "RepeatFrequencyUnit";
    String FIELD_REPEAT_ON = "RepeatOn";
    String FIELD_REPEAT_END_DATE = "RepeatEndDate";
    /**
     * Marks the final occurrence of a repeat.
     */
    String FIELD_LAST_REPEAT = "LastRepeat";
    /**
     * Metadata key: process escalation info field in the process meta data
     */
    String FIELD_ESCALATION_LEVEL = "EscalationLevel";
    /**
     * Paired with FIELD_ESCALATION_LEVEL.
     */
    String FIELD_NEXT_ESCALATION_DATE = "NextEscalationDate";
    /**
     * Metadata key: process due info field in the process meta data
     */
    String FIELD_DUE = "Due";
    /**
     * Paired with FIELD_DUE.
     */
    String FIELD_DUE_DATETIME = "DueDateTime";
    /**
     * Metadata key: process schedule info field in the process meta data
     */
    String FIELD_SCHEDULED = "Scheduled";
    /**
     * Paired with FIELD_SCHEDULED.
     */
    String FIELD_SCHEDULED_DATETIME = "ScheduledDateTime";
    /**
     * Metadata key: process recurring info field in the process meta data
     */
    String FIELD_IS_REPEAT = "IsRepeat";
    /**
     * Metadata key: process repeated child parent info field in the process meta data
     */
    String FIELD_PARENT_PROCESS_LABEL = "CallProcessParentLabel";
    /**
     * Parent process fields describe the process that called or repeated this one.
     */
    String FIELD_PARENT_PROCESS_VERSION = "CallProcessParentVersion";
    String FIELD_PARENT_PROCESS_ID = "ParentProcessId";
    String FIELD_PARENT_CREATION_DATE = "ParentCreationDate";

    /**
     * Short property names for first and last names, unlike the longer Field keys.
     */
    String FIRST_NAME_PROPERTY = "FN";
    String LAST_NAME_PROPERTY = "LN";
}
