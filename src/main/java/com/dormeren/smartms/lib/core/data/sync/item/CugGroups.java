package com.dormeren.smartms.lib.core.data.sync.item;

import app.util.ListUtils;
import com.google.gson.annotations.SerializedName;


import java.util.List;

/**
 * CugGroups.
 */

public class CugGroups {

    // ******************** SERIALIZED ATTRIBUTES ********************//
    /**
     * <p>
     * The groups.
     * </p>
     */
    @SerializedName("Groups")
    private List<GroupItem> mGroups;

    /**
     * <p>
     * The cug timestamp.
     * </p>
     */
    @SerializedName("CugTimestamp")
    private long mCugTimestamp;

    // ************************* ACCESSORS ***************************//

    /**
     * <p>
     * get the groups.
     * </p>
     *
     * @return the group.
     */
    public List<GroupItem> getGroups() {
        // A copy is returned so that callers cannot change the deserialized list in place.
        return ListUtils.toArrayList(mGroups);
    }

    /**
     * <p>
     * get the cug timestamp.
     * </p>
     *
     * @return the cug timestamp.
     */
    public long getCugTimestamp() {
        return mCugTimestamp;
    }

}
