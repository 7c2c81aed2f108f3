/*
 * Describes a group by id and name. It also holds lists of added and removed subscribers and their
 * display names, a multi-channel level, a radio channel name and identifier, and an
 * available-only-recipient flag. Identity rests on groupId alone: equals and hashCode use nothing
 * else, so two Group objects with the same id match in hash-based collections whatever their other
 * fields hold. The subscriber lists pass through ListUtils.toArrayList in both setter and getter.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.util.ListUtils;

import java.util.ArrayList;


public class Group {

    /**
     * Key for equals and hashCode. Changing it while the object sits in a HashSet, or as a HashMap
     * key, leaves it in the wrong bucket.
     */
    private long groupId;
    private String groupName;
    private ArrayList<String> subscribersAdded;
    private ArrayList<String> subscribersRemoved;
    /**
     * Set separately from subscribersAdded; nothing in this class keeps the two in step.
     */
    private String addedSubscribersNames;
    private String removedSubscribersNames;
    private long multiChannelLevel;
    private String radioChannelName;
    private String radioChannelIdentifier;
    private boolean isAvailableOnlyRecipientEnabled;

    public Group() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so an instance of a subclass never equals a plain Group,
        // even with the same id.
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Compares ids only; the name, subscribers and channel fields do not affect equality.
        return ((Group) obj).getGroupId() == this.groupId;
    }

    /**
     * @return the addedSubscribersNames
     */
    public String getAddedSubscribersNames() {
        return addedSubscribersNames;
    }

    public long getGroupId() {
        return groupId;
    }

    /**
     * @return the groupName
     */
    public String getGroupName() {
        return groupName;
    }

    /**
     * @return the multiChannelLevel
     */
    public long getMultiChannelLevel() {
        return multiChannelLevel;
    }

    public String getRadioChannelIdentifier() {
        return radioChannelIdentifier;
    }

    public String getRadioChannelName() {
        return radioChannelName;
    }

    /**
     * @return the removedSubscribersNames
     */
    public String getRemovedSubscribersNames() {
        return removedSubscribersNames;
    }

    /**
     * @return the subscribersAdded
     */
    public ArrayList<String> getSubscribersAdded() {
        // The field is null until setSubscribersAdded runs, because the constructor assigns
        // nothing.
        return ListUtils.toArrayList(subscribersAdded);
    }

    /**
     * @return the subscribersRemoved
     */
    public ArrayList<String> getSubscribersRemoved() {
        return ListUtils.toArrayList(subscribersRemoved);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves, as Long.hashCode
        // does. Example: groupId 5 gives 5, and groupId 4294967296 (1L << 32) gives 1.
        return (int) (this.groupId ^ (this.groupId >>> 32));
    }

    public boolean isAvailableOnlyRecipientEnabled() {
        return isAvailableOnlyRecipientEnabled;
    }

    /**
     * @param addedSubscribersNames the addedSubscribersNames to set
     */
    public void setAddedSubscribersNames(String addedSubscribersNames) {
        this.addedSubscribersNames = addedSubscribersNames;
    }

    public void setAvailableOnlyRecipientEnabled(boolean isAvailableOnlyRecipientEnabled) {
        this.isAvailableOnlyRecipientEnabled = isAvailableOnlyRecipientEnabled;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    /**
     * @param groupName the groupName to set
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * @param multiChannelLevel the multiChannelLevel to set
     */
    public void setMultiChannelLevel(long multiChannelLevel) {
        this.multiChannelLevel = multiChannelLevel;
    }

    public void setRadioChannelIdentifier(String radioChannelIdentifier) {
        this.radioChannelIdentifier = radioChannelIdentifier;
    }

    public void setRadioChannelName(String radioChannelName) {
        this.radioChannelName = radioChannelName;
    }

    /**
     * @param removedSubscribersNames the removedSubscribersNames to set
     */
    public void setRemovedSubscribersNames(String removedSubscribersNames) {
        this.removedSubscribersNames = removedSubscribersNames;
    }

    /**
     * @param subscribersAdded the subscribersAdded to set
     */
    public void setSubscribersAdded(ArrayList<String> subscribersAdded) {
        this.subscribersAdded = ListUtils.toArrayList(subscribersAdded);
    }

    /**
     * @param subscribersRemoved the subscribersRemoved to set
     */
    public void setSubscribersRemoved(ArrayList<String> subscribersRemoved) {
        this.subscribersRemoved = ListUtils.toArrayList(subscribersRemoved);
    }

}
