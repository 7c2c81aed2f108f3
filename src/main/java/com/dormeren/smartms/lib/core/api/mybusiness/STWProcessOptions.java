/*
 * Mutable holder for the schedule, repeat, due date, priority and step count options of a process.
 * Each enable flag is stored apart from its value, so setting a due date, schedule date or
 * priority does not turn its flag on, and callers must set both. No field is validated, and dates
 * are kept as strings exactly as given.
 */
package com.dormeren.smartms.lib.core.api.mybusiness;

public class STWProcessOptions {

    /**
     * Fixed Date
     */
    private String mScheduleDate;

    /**
     * Repeat periodically
     */
    private boolean isRepeatEnabled;

    /**
     * Allows adding a Due date to the Process
     */
    private boolean isDueDateEnabled;

    /**
     * Process due date
     */
    private String mDueDate;

    /**
     * Process priority
     */
    private int mPriority;

    /**
     * Defaults to false, and setPriority does not change it.
     */
    private boolean isPriorityUsed;

    /**
     * The repeat settings are only stored and are never checked against isRepeatEnabled here.
     */
    private String mRepeatOn;

    private int mRepeatFrequency;

    private int mRepeatValue;

    private String mRepeatEndDate;

    /**
     * Total number of steps, which stays 0 until setProcessTotalSteps is called.
     */
    private int mProcessTotalSteps;

    /**
     * Read through isScheduleEnabled and written through enableScheduleDate, not through a setter
     * named after the field.
     */
    private boolean isScheduleEnabled;

    /**
     * Only flips the flag, so mDueDate keeps any value already set even when disabled.
     */
    public void enableDueDate(boolean dueDateEnabled) {
        isDueDateEnabled = dueDateEnabled;
    }

    public void enableRepeat(boolean repeatEnabled) {
        isRepeatEnabled = repeatEnabled;
    }

    public void enableScheduleDate(boolean scheduleEnabled) {
        isScheduleEnabled = scheduleEnabled;
    }

    /**
     * Returns null when setDueDate was never called, whatever isDueDateEnabled says.
     */
    public String getDueDate() {
        return mDueDate;
    }

    public int getPriority() {
        return mPriority;
    }

    public int getProcessTotalSteps() {
        return mProcessTotalSteps;
    }

    public String getRepeatEndDate() {
        return mRepeatEndDate;
    }

    public int getRepeatFrequency() {
        return mRepeatFrequency;
    }

    public String getRepeatOn() {
        return mRepeatOn;
    }

    public int getRepeatValue() {
        return mRepeatValue;
    }

    public String getScheduleDate() {
        return mScheduleDate;
    }

    public boolean isDueDateEnabled() {
        return isDueDateEnabled;
    }

    public boolean isPriorityUsed() {
        return isPriorityUsed;
    }

    public boolean isRepeatEnabled() {
        return isRepeatEnabled;
    }

    public boolean isScheduleEnabled() {
        return isScheduleEnabled;
    }

    public void setDueDate(String dueDate) {
        mDueDate = dueDate;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public void setPriorityUsed(boolean priorityUsed) {
        isPriorityUsed = priorityUsed;
    }

    public void setProcessTotalSteps(int processTotalSteps) {
        mProcessTotalSteps = processTotalSteps;
    }

    public void setRepeatEndDate(String repeatEndDate) {
        mRepeatEndDate = repeatEndDate;
    }

    public void setRepeatFrequency(int repeatFrequency) {
        mRepeatFrequency = repeatFrequency;
    }

    public void setRepeatOn(String repeatOn) {
        mRepeatOn = repeatOn;
    }

    public void setRepeatValue(int repeatValue) {
        mRepeatValue = repeatValue;
    }

    public void setScheduleDate(String scheduleDate) {
        mScheduleDate = scheduleDate;
    }
}
