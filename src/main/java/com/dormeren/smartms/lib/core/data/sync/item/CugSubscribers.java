package com.dormeren.smartms.lib.core.data.sync.item;

import app.util.ListUtils;
import com.google.gson.annotations.SerializedName;


import java.util.List;

/**
 * CugSubscribers.
 */

public class CugSubscribers {

    // ******************** SERIALIZED ATTRIBUTES ********************//
    /**
     * <p>
     * A list of subscribers.
     * </p>
     */
    @SerializedName("Subscribers")
    private List<SubscriberItem> mSubscribers;

    /**
     * <p>
     * Cug timestamp.
     * </p>
     */
    @SerializedName("CugTimestamp")
    private long mCugTimestamp;

    /**
     * <p>
     * The type.
     * </p>
     */
    @SerializedName("Type")
    private String mType;

    // ************************* ACCESSORS ***************************//

    /**
     * <p>
     * get the CUG subscribers.
     * </p>
     *
     * @return the CUG subscribers.
     */
    public List<SubscriberItem> getSubscribers() {
        // A copy is returned, so callers can modify the list without touching the deserialized
        // state.
        return ListUtils.copyList(mSubscribers);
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

    /**
     * <p>
     * get the type.
     * </p>
     *
     * @return the type.
     */
    public String getType() {
        // The value is returned as received, and is null when "Type" is missing from the payload.
        return mType;
    }

}
