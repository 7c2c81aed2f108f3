package com.dormeren.smartms.lib.core.data.sync.item;

import com.google.gson.annotations.SerializedName;

/**
 * Holds data retrieved from SubscriberDetails server response to build a new {@link  SubscriberDetailsItem} model
 */
public class SubscriberDetailsItem {
    /**
     * Null until it is deserialized or set.
     */
    @SerializedName("Subscriber")
    private SubscriberItem mSubscriberDetails;

    /**
     * Returns the details of a subscriber.
     *
     * @return The details of a subscriber.
     */
    public SubscriberItem getSubscriberDetails() {
        return mSubscriberDetails;
    }

    /**
     * The reference is stored directly, with no copy.
     */
    public void setSubscriberDetails(SubscriberItem subscriberItem) {
        this.mSubscriberDetails = subscriberItem;
    }
}
