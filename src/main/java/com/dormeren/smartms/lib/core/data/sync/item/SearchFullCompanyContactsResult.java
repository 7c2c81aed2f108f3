package com.dormeren.smartms.lib.core.data.sync.item;

import app.util.ListUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds data retrieved from search full company contacts response.
 */
public class SearchFullCompanyContactsResult {

    /**
     * Hold subscribers contacts items
     */
    @SerializedName("Subscribers")
    private List<SubscriberItem> mSubscribers;

    /**
     * Hold groups contacts items
     */
    @SerializedName("Groups")
    private List<GroupItem> mGroups;

    /**
     * The number of subscribers and groups returned.
     */
    @SerializedName("TotalContacts")
    private int totalCount;

    /**
     * The groups are copied, so add() appends to this object's own list and not to the caller's.
     */
    public void setGroups(List<GroupItem> groups) {
        this.mGroups =  ListUtils.copyList(groups);
    }
    public List<GroupItem> getGroups() {
        return ListUtils.copyList(mGroups);
    }

    /**
     * The subscribers are copied, so add() appends to this object's own list and not to the
     * caller's.
     */
    public void setSubscribers(List<SubscriberItem> subscribers) {
        this.mSubscribers =  ListUtils.copyList(subscribers);
    }
    public List<SubscriberItem> getSubscribers() {
        return ListUtils.copyList(mSubscribers);
    }

    /**
     * Set on its own, so it is not updated by add().
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Adds subscribers and groups item from another contact object
     * @param other the other contact object to add
     */
    public void add(SearchFullCompanyContactsResult other) {
        // A missing list on either side is treated as empty. Items
        // are appended with no duplicate check, and totalCount is left unchanged.
        List<GroupItem> otherGroups = other.getGroups();
        if (otherGroups != null) {
            if (mGroups == null) {
                mGroups = new ArrayList<>();
            }
            mGroups.addAll(otherGroups);
        }
        List<SubscriberItem> otherSubscribers = other.getSubscribers();
        if (otherSubscribers != null) {
            if (mSubscribers == null) {
                mSubscribers = new ArrayList<>();
            }
            mSubscribers.addAll(otherSubscribers);
        }
    }
}
