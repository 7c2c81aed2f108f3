/*
 * Holds the single GroupItem that JSON carries under the "Group" key, through Gson's
 * SerializedName mapping, with a plain getter and setter.
 */
package com.dormeren.smartms.lib.core.data.sync.item;

import com.google.gson.annotations.SerializedName;

public class GroupDetailItem {

    @SerializedName("Group")
    private GroupItem mGroupDetails;

    public GroupItem getGroupDetails() {
        return mGroupDetails;
    }

    public void setGroupDetails(GroupItem groupDetails) {
        mGroupDetails = groupDetails;
    }
}
