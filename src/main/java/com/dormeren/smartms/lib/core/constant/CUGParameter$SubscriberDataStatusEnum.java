/*
 * Gives each subscriber data status a lowercase string key and a long code: OFF 0, ON_REQUEST 1,
 * ON_TRACKING 2.
 */
package com.dormeren.smartms.lib.core.constant;

import androidx.annotation.NonNull;

public enum CUGParameter$SubscriberDataStatusEnum {
    OFF("off", 0),
    ON_REQUEST("onrequest", 1),
    ON_TRACKING("ontracking", 2);

    private String mName;
    private long mValue;

    /**
     * The code comes from the constructor, not ordinal(), so reordering the constants would still
     * leave ON_TRACKING at 2.
     */
    CUGParameter$SubscriberDataStatusEnum(String name, long value) {
        mName = name;
        mValue = value;
    }


    public long getValue() {
        return mValue;
    }

    @NonNull
    public String getName() {
        return mName;
    }

}
