package com.dormeren.smartms.lib.core.data.item.mybusiness;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import app.util.ListUtils;
import com.dormeren.smartms.lib.template.item.Item;

import java.util.List;

/**
 * Data item for one call process, filled from JSON by Gson. Each annotated field is read and
 * written under the key named in its SerializedName. Identity rests on the process id alone: two
 * items with different labels, dates or versions but the same process id are equal.
 */
public class CallProcessItem extends Item {

    @SerializedName("TemplateId")
    private String mTemplateId;

    @SerializedName("ProcessId")
    private String mProcessId;

    @SerializedName("Label")
    private String mLabel;

    @SerializedName("Priority")
    private int mPriority;

    @SerializedName("PriorityUsed")
    private boolean mPriorityUsed;

    @SerializedName("Scheduled")
    private boolean mScheduled;

    @SerializedName("ScheduledDateTime")
    private String mScheduledDate;

    @SerializedName("Due")
    private boolean mDue;

    @SerializedName("DueDateTime")
    private String mDueDate;

    @SerializedName("Repeat")
    private boolean mRepeat;

    @SerializedName("RepeatFrequencyUnit")
    private int mRepeatFrequency;

    @SerializedName("RepeatFrequencyValue")
    private int mRepeatValue;

    @SerializedName("RepeatOn")
    private String mRepeatOn;

    @SerializedName("RepeatEndDate")
    private String mRepeatEndDate;

    @SerializedName("ParentProcessId")
    private String mParentProcessId;

    @SerializedName("LastRepeat")
    private boolean mLastRepeat;

    /**
     * Only the recipients list has a server key. The three lists below carry no annotation, so
     * Gson reads and writes them under their own field names. No getter or setter here exposes
     * them; toString is their only reader in this class.
     */
    @SerializedName("Recipients")
    private List<String> mRecipientsList;

    private List<String> mParticipantsList;

    private List<String> mGroupNamesList;

    private List<Object> mSubscriberNamesList;

    @SerializedName("Sender")
    private String mSender;

    @SerializedName("SenderName")
    private String mSenderName;

    @SerializedName("Initiator")
    private String mInitiator;

    @SerializedName("InitiatorName")
    private String mInitiatorName;

    @SerializedName("Action")
    private String mAction;

    /**
     * Version and DraftVersion are kept as separate counters. Like every int field here, they stay
     * 0 when the key is missing from the JSON.
     */
    @SerializedName("Version")
    private int mCurrentVersion;

    @SerializedName("DraftVersion")
    private int mCurrentDraftVersion;

    @SerializedName("CreatorDate")
    private String mCreatorDate;

    @SerializedName("CreatorTimezone")
    private String mCreatorTimezone;

    @SerializedName("ServerDate")
    private String mServerDate;

    @SerializedName("CreationDate")
    private String mCreationDate;

    @SerializedName("ParentCreationDate")
    private String mParentCreationDate;

    /**
     * Stays 0 when the JSON omits the key, the same as an explicit zero step count.
     */
    @SerializedName("ProgressTotalSteps")
    private int mProgressTotalSteps;

    /* call process attributes */
    @SerializedName("CallProcessParentProcessId")
    private String mCallProcessParentProcessId;

    @SerializedName("CallProcessFieldUuid")
    private String mCallProcessFieldUuid;

    @SerializedName("CallProcessTriggerStatus")
    private List<String> mCallProcessTriggerStatusList;

    @SerializedName("CallProcessParentVersion")
    private String mCallProcessParentVersion;

    /**
     * The no-argument constructor lets Gson create the instance before it fills the fields. No
     * field gets a value here, so absent keys leave the Java defaults: null, 0 or false.
     */
    public CallProcessItem() {
    }

    /**
     * Getter for {@link #mAction}.
     *
     * @return The value of {@link #mAction}.
     */
    @Nullable
    public String getAction() {
        return mAction;
    }

    @Nullable
    public String getCallProcessFieldUuid() {
        return mCallProcessFieldUuid;
    }

    @Nullable
    public String getCallProcessParentProcessId() {
        return mCallProcessParentProcessId;
    }

    @Nullable
    public String getCallProcessParentVersion() {
        return mCallProcessParentVersion;
    }

    @Nullable
    public List<String> getCallProcessTriggerStatusList() {
        // The list goes out through ListUtils rather than as the raw field. The recipients getter
        // and both list setters follow the same pattern, so the list accessors stay consistent.
        return ListUtils.toList(mCallProcessTriggerStatusList);
    }

    /**
     * Getter for {@link #mCreationDate}.
     *
     * @return The value of {@link #mCreationDate}.
     */
    @Nullable
    public String getCreationDate() {
        return mCreationDate;
    }

    /**
     * Getter for {@link #mCreatorDate}.
     *
     * @return The value of {@link #mCreatorDate}.
     */
    @Nullable
    public String getCreatorDate() {
        return mCreatorDate;
    }

    /**
     * Getter for {@link #mCreatorTimezone}.
     *
     * @return The value of {@link #mCreatorTimezone}.
     */
    @Nullable
    public String getCreatorTimezone() {
        return mCreatorTimezone;
    }

    /**
     * Getter for {@link #mCurrentDraftVersion}.
     *
     * @return The value of {@link #mCurrentDraftVersion}.
     */
    public int getCurrentDraftVersion() {
        return mCurrentDraftVersion;
    }

    /**
     * Getter for {@link #mCurrentVersion}.
     *
     * @return The value of {@link #mCurrentVersion}.
     */
    public int getCurrentVersion() {
        return mCurrentVersion;
    }

    /**
     * Getter for {@link #mDueDate}.
     *
     * @return The value of {@link #mDueDate}.
     */
    @Nullable
    public String getDueDate() {
        return mDueDate;
    }

    /**
     * Getter for {@link #mInitiator}.
     *
     * @return The value of {@link #mInitiator}.
     */
    @Nullable
    public String getInitiator() {
        return mInitiator;
    }

    /**
     * Getter for {@link #mInitiatorName}.
     *
     * @return The value of {@link #mInitiatorName}.
     */
    @Nullable
    public String getInitiatorName() {
        return mInitiatorName;
    }

    /**
     * Getter for {@link #mLabel}.
     *
     * @return The value of {@link #mLabel}.
     */
    @Nullable
    public String getLabel() {
        return mLabel;
    }

    /**
     * Getter for {@link #mParentCreationDate}.
     *
     * @return The value of {@link #mParentCreationDate}.
     */
    @Nullable
    public String getParentCreationDate() {
        return mParentCreationDate;
    }

    /**
     * Getter for {@link #mParentProcessId}.
     *
     * @return The value of {@link #mParentProcessId}.
     */
    @Nullable
    public String getParentProcessId() {
        return mParentProcessId;
    }

    /**
     * Getter for {@link #mPriority}.
     *
     * @return The value of {@link #mPriority}.
     */
    public int getPriority() {
        return mPriority;
    }

    /**
     * Getter for {@link #mProcessId}.
     *
     * @return The value of {@link #mProcessId}.
     */
    @Nullable
    public String getProcessId() {
        return mProcessId;
    }

    /**
     * Getter for {@link #mProgressTotalSteps}.
     *
     * @return The value of {@link #mProgressTotalSteps}.
     */
    public int getProgressTotalSteps() {
        return mProgressTotalSteps;
    }

    /**
     * Getter for {@link #mRecipientsList}.
     *
     * @return The value of {@link #mRecipientsList}.
     */
    @Nullable
    public List<String> getRecipientsList() {
        return ListUtils.toList(mRecipientsList);
    }

    /**
     * Getter for {@link #mRepeatEndDate}.
     *
     * @return The value of {@link #mRepeatEndDate}.
     */
    @Nullable
    public String getRepeatEndDate() {
        return mRepeatEndDate;
    }

    /**
     * Getter for {@link #mRepeatFrequency}.
     *
     * @return The value of {@link #mRepeatFrequency}.
     */
    public int getRepeatFrequency() {
        return mRepeatFrequency;
    }

    /**
     * Getter for {@link #mRepeatOn}.
     *
     * @return The value of {@link #mRepeatOn}.
     */
    @Nullable
    public String getRepeatOn() {
        return mRepeatOn;
    }

    /**
     * Getter for {@link #mRepeatValue}.
     *
     * @return The value of {@link #mRepeatValue}.
     */
    public int getRepeatValue() {
        return mRepeatValue;
    }

    /**
     * Getter for {@link #mScheduledDate}.
     *
     * @return The value of {@link #mScheduledDate}.
     */
    @Nullable
    public String getScheduledDate() {
        return mScheduledDate;
    }

    /**
     * Getter for {@link #mSender}.
     *
     * @return The value of {@link #mSender}.
     */
    @Nullable
    public String getSender() {
        return mSender;
    }

    /**
     * Getter for {@link #mSenderName}.
     *
     * @return The value of {@link #mSenderName}.
     */
    @Nullable
    public String getSenderName() {
        return mSenderName;
    }

    /**
     * Getter for {@link #mServerDate}.
     *
     * @return The value of {@link #mServerDate}.
     */
    @Nullable
    public String getServerDate() {
        return mServerDate;
    }

    /**
     * Getter for {@link #mTemplateId}.
     *
     * @return The value of {@link #mTemplateId}.
     */
    @Nullable
    public String getTemplateId() {
        return mTemplateId;
    }

    /**
     * Returns a hash code value for the object, based on {@link #mProcessId}.
     *
     * @return a hash code value for this object.
     * @see Object#equals(Object)
     */
    @Override
    public int hashCode() {
        // A null process id hashes to 0. This keeps hashCode in step with equals, which treats two
        // null ids as equal.
        return mProcessId != null ? mProcessId.hashCode() : 0;
    }

    /**
     * Indicates whether some other object is "equal to" this one: it must be
     * of the same class and have the same {@link #mProcessId}.
     *
     * @param obj the reference object with which to compare.
     * @return {@code true} if this object is the same as the obj
     * argument; {@code false} otherwise.
     * @see #hashCode()
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // getClass is compared rather than using instanceof. A subclass instance therefore never
        // equals a plain CallProcessItem with the same id, which keeps equals symmetric.
        if (obj == null || getClass() != obj.getClass()) return false;

        CallProcessItem that = (CallProcessItem) obj;

        // Equality follows only the process id, and two items whose ids are both null compare
        // equal. Changing the id while the item sits in a hash-based set or map leaves it under
        // its old hash.
        return mProcessId != null ? mProcessId.equals(that.mProcessId) : that.mProcessId == null;

    }

    /**
     * Getter for {@link #mDue}.
     *
     * @return The value of {@link #mDue}.
     */
    public boolean isDue() {
        return mDue;
    }

    /**
     * Getter for {@link #mLastRepeat}.
     *
     * @return The value of {@link #mLastRepeat}.
     */
    public boolean isLastRepeat() {
        return mLastRepeat;
    }

    /**
     * Getter for {@link #mPriorityUsed}.
     *
     * @return The value of {@link #mPriorityUsed}.
     */
    public boolean isPriorityUsed() {
        return mPriorityUsed;
    }

    /**
     * Getter for {@link #mRepeat}.
     *
     * @return The value of {@link #mRepeat}.
     */
    public boolean isRepeat() {
        return mRepeat;
    }

    /**
     * Getter for {@link #mScheduled}.
     *
     * @return The value of {@link #mScheduled}.
     */
    public boolean isScheduled() {
        return mScheduled;
    }

    /**
     * Setter for {@link #mAction}.
     *
     * @param action the value to set.
     */
    public void setAction(@Nullable String action) {
        mAction = action;
    }

    /**
     * Setter for {@link #mCallProcessFieldUuid}.
     *
     * @param callProcessFieldUuid the value to set.
     */
    public void setCallProcessFieldUuid(@Nullable String callProcessFieldUuid) {
        mCallProcessFieldUuid = callProcessFieldUuid;
    }

    /**
     * Setter for {@link #mCallProcessParentProcessId}.
     *
     * @param callProcessParentProcessId the value to set.
     */
    public void setCallProcessParentProcessId(@Nullable String callProcessParentProcessId) {
        mCallProcessParentProcessId = callProcessParentProcessId;
    }

    /**
     * Setter for {@link #mCallProcessParentVersion}.
     *
     * @param callProcessParentVersion the value to set.
     */
    public void setCallProcessParentVersion(@Nullable String callProcessParentVersion) {
        mCallProcessParentVersion = callProcessParentVersion;
    }

    /**
     * Setter for {@link #mCallProcessTriggerStatusList}.
     *
     * @param callProcessTriggerStatusList the value to set.
     */
    public void setCallProcessTriggerStatusList(@Nullable List<String> callProcessTriggerStatusList) {
        mCallProcessTriggerStatusList = ListUtils.toList(callProcessTriggerStatusList);
    }

    /**
     * Setter for {@link #mCreationDate}.
     *
     * @param creationDate the value to set.
     */
    public void setCreationDate(@Nullable String creationDate) {
        mCreationDate = creationDate;
    }

    /**
     * Setter for {@link #mCreatorDate}.
     *
     * @param creatorDate the value to set.
     */
    public void setCreatorDate(@Nullable String creatorDate) {
        mCreatorDate = creatorDate;
    }

    /**
     * Setter for {@link #mCreatorTimezone}.
     *
     * @param creatorTimezone the value to set.
     */
    public void setCreatorTimezone(@Nullable String creatorTimezone) {
        mCreatorTimezone = creatorTimezone;
    }

    /**
     * Setter for {@link #mCurrentDraftVersion}.
     *
     * @param currentDraftVersion the value to set.
     */
    public void setCurrentDraftVersion(int currentDraftVersion) {
        mCurrentDraftVersion = currentDraftVersion;
    }

    /**
     * Setter for {@link #mCurrentVersion}.
     *
     * @param currentVersion the value to set.
     */
    public void setCurrentVersion(int currentVersion) {
        mCurrentVersion = currentVersion;
    }

    /**
     * Setter for {@link #mDue}.
     *
     * @param due the value to set.
     */
    public void setDue(boolean due) {
        mDue = due;
    }

    /**
     * Setter for {@link #mDueDate}.
     *
     * @param dueDate the value to set.
     */
    public void setDueDate(@NonNull String dueDate) {
        // The parameter is marked non-null, but Gson can still leave this field null when the key
        // is absent, so the getter stays nullable.
        mDueDate = dueDate;
    }

    /**
     * Setter for {@link #mInitiator}.
     *
     * @param initiator the value to set.
     */
    public void setInitiator(@Nullable String initiator) {
        mInitiator = initiator;
    }

    /**
     * Setter for {@link #mInitiatorName}.
     *
     * @param initiatorName the value to set.
     */
    public void setInitiatorName(@Nullable String initiatorName) {
        mInitiatorName = initiatorName;
    }

    /**
     * Setter for {@link #mLabel}.
     *
     * @param label the value to set.
     */
    public void setLabel(@NonNull String label) {
        mLabel = label;
    }

    /**
     * Setter for {@link #mLastRepeat}.
     *
     * @param lastRepeat the value to set.
     */
    public void setLastRepeat(boolean lastRepeat) {
        mLastRepeat = lastRepeat;
    }

    /**
     * Setter for {@link #mParentCreationDate}.
     *
     * @param parentCreationDate the value to set.
     */
    public void setParentCreationDate(@Nullable String parentCreationDate) {
        mParentCreationDate = parentCreationDate;
    }

    /**
     * Setter for {@link #mParentProcessId}.
     *
     * @param parentProcessId the value to set.
     */
    public void setParentProcessId(@Nullable String parentProcessId) {
        mParentProcessId = parentProcessId;
    }

    /**
     * Setter for {@link #mPriority}.
     *
     * @param priority the value to set.
     */
    public void setPriority(int priority) {
        mPriority = priority;
    }

    /**
     * Setter for {@link #mPriorityUsed}.
     *
     * @param priorityUsed the value to set.
     */
    public void setPriorityUsed(boolean priorityUsed) {
        mPriorityUsed = priorityUsed;
    }

    /**
     * Setter for {@link #mProcessId}.
     *
     * @param processId the value to set.
     */
    public void setProcessId(@NonNull String processId) {
        // This setter changes the value that both equals and hashCode depend on.
        mProcessId = processId;
    }

    /**
     * Setter for {@link #mProgressTotalSteps}.
     *
     * @param progressTotalSteps the value to set.
     */
    public void setProgressTotalSteps(int progressTotalSteps) {
        mProgressTotalSteps = progressTotalSteps;
    }

    /**
     * Setter for {@link #mRecipientsList}.
     *
     * @param recipientsList the value to set.
     */
    public void setRecipientsList(@Nullable List<String> recipientsList) {
        mRecipientsList = ListUtils.toList(recipientsList);
    }

    /**
     * Setter for {@link #mRepeat}.
     *
     * @param repeat the value to set.
     */
    public void setRepeat(boolean repeat) {
        mRepeat = repeat;
    }

    /**
     * Setter for {@link #mRepeatEndDate}.
     *
     * @param repeatEndDate the value to set.
     */
    public void setRepeatEndDate(@Nullable String repeatEndDate) {
        mRepeatEndDate = repeatEndDate;
    }

    /**
     * Setter for {@link #mRepeatFrequency}.
     *
     * @param repeatFrequency the value to set.
     */
    public void setRepeatFrequency(int repeatFrequency) {
        mRepeatFrequency = repeatFrequency;
    }

    /**
     * Setter for {@link #mRepeatOn}.
     *
     * @param repeatOn the value to set.
     */
    public void setRepeatOn(@Nullable String repeatOn) {
        mRepeatOn = repeatOn;
    }

    /**
     * Setter for {@link #mRepeatValue}.
     *
     * @param repeatValue the value to set.
     */
    public void setRepeatValue(int repeatValue) {
        mRepeatValue = repeatValue;
    }

    /**
     * Setter for {@link #mScheduled}.
     *
     * @param scheduled the value to set.
     */
    public void setScheduled(boolean scheduled) {
        mScheduled = scheduled;
    }

    /**
     * Setter for {@link #mScheduledDate}.
     *
     * @param scheduledDate the value to set.
     */
    public void setScheduledDate(@NonNull String scheduledDate) {
        mScheduledDate = scheduledDate;
    }

    /**
     * Setter for {@link #mSender}.
     *
     * @param sender the value to set.
     */
    public void setSender(@Nullable String sender) {
        mSender = sender;
    }

    /**
     * Setter for {@link #mSenderName}.
     *
     * @param senderName the value to set.
     */
    public void setSenderName(@Nullable String senderName) {
        mSenderName = senderName;
    }

    /**
     * Setter for {@link #mServerDate}.
     *
     * @param serverDate the value to set.
     */
    public void setServerDate(@Nullable String serverDate) {
        mServerDate = serverDate;
    }

    /**
     * Setter for {@link #mTemplateId}.
     *
     * @param templateId the value to set.
     */
    public void setTemplateId(@NonNull String templateId) {
        mTemplateId = templateId;
    }

    /**
     * Returns a string representation of the object.
     *
     * @return a string representation of the object.
     */
    @Override
    public String toString() {
        // Every field is listed, including the unannotated lists and the sender and initiator
        // names. String fields are wrapped in single quotes, so a null shows as 'null' and an
        // empty string as ''.
        final StringBuilder sb = new StringBuilder("CallProcessItem{");
        sb.append("mTemplateId='").append(mTemplateId).append('\'');
        sb.append(", mProcessId='").append(mProcessId).append('\'');
        sb.append(", mLabel='").append(mLabel).append('\'');
        sb.append(", mPriority=").append(mPriority);
        sb.append(", mPriorityUsed=").append(mPriorityUsed);
        sb.append(", mScheduled=").append(mScheduled);
        sb.append(", mScheduledDate='").append(mScheduledDate).append('\'');
        sb.append(", mDue=").append(mDue);
        sb.append(", mDueDate='").append(mDueDate).append('\'');
        sb.append(", mRepeat=").append(mRepeat);
        sb.append(", mRepeatFrequency=").append(mRepeatFrequency);
        sb.append(", mRepeatValue=").append(mRepeatValue);
        sb.append(", mRepeatOn='").append(mRepeatOn).append('\'');
        sb.append(", mRepeatEndDate='").append(mRepeatEndDate).append('\'');
        sb.append(", mParentProcessId='").append(mParentProcessId).append('\'');
        sb.append(", mLastRepeat=").append(mLastRepeat);
        sb.append(", mRecipientsList=").append(mRecipientsList);
        sb.append(", mParticipantsList=").append(mParticipantsList);
        sb.append(", mGroupNamesList=").append(mGroupNamesList);
        sb.append(", mSubscriberNamesList=").append(mSubscriberNamesList);
        sb.append(", mSender='").append(mSender).append('\'');
        sb.append(", mSenderName='").append(mSenderName).append('\'');
        sb.append(", mInitiator='").append(mInitiator).append('\'');
        sb.append(", mInitiatorName='").append(mInitiatorName).append('\'');
        sb.append(", mAction='").append(mAction).append('\'');
        sb.append(", mCurrentVersion=").append(mCurrentVersion);
        sb.append(", mCurrentDraftVersion=").append(mCurrentDraftVersion);
        sb.append(", mCreatorDate='").append(mCreatorDate).append('\'');
        sb.append(", mCreatorTimezone='").append(mCreatorTimezone).append('\'');
        sb.append(", mServerDate='").append(mServerDate).append('\'');
        sb.append(", mCreationDate='").append(mCreationDate).append('\'');
        sb.append(", mParentCreationDate='").append(mParentCreationDate).append('\'');
        sb.append(", mProgressTotalSteps=").append(mProgressTotalSteps);
        sb.append(", mCallProcessParentProcessId='").append(mCallProcessParentProcessId).append('\'');
        sb.append(", mCallProcessFieldUuid='").append(mCallProcessFieldUuid).append('\'');
        sb.append(", mCallProcessTriggerStatusList=").append(mCallProcessTriggerStatusList);
        sb.append(", mCallProcessParentVersion='").append(mCallProcessParentVersion).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
