package com.dormeren.smartms.lib.core.data.sync.item;

import app.util.ListUtils;
import com.google.gson.annotations.SerializedName;


import java.util.List;

/**
 * CugGroupsMembership.
 */
public class CugGroupsMembership {

    // ******************** SERIALIZED ATTRIBUTES ********************//
    /**
     * <p>
     * A list of groups identifiers.
     * </p>
     */
    @SerializedName("Groups")
    private List<Long> mGroups;

    /**
     * This field is serialized from "Kms" and has no m prefix, unlike the other fields.
     */
    @SerializedName("Kms")
    private List<KmsItem> kms;

    /**
     * <p>
     * The cug timestamp.
     * </p>
     */
    @SerializedName("CugTimestamp")
    private long mCugTimestamp;

    /**
     * <p>
     * The cug kms timestamp.
     * </p>
     */
    @SerializedName("CugKmsTimestamp")
    private long cugKmsTimestamp;

    // ************************* ACCESSORS ***************************//

    /**
     * <p>
     * get the groups.
     * </p>
     *
     * @return the groups.
     */
    public List<Long> getGroups() {
        // The getters return copies, so changes callers make to a returned list do not reach this
        // object.
        return ListUtils.copyList(mGroups);
    }

    /**
     * <p>
     * get the list of kms.
     * </p>
     *
     * @return the list of kms.
     */
    public List<KmsItem> getKms() {
        return ListUtils.copyList(kms);
    }

    /**
     * <p>
     * get the CUG timestamp value.
     * </p>
     *
     * @return the CUG timestamp value.
     */
    public long getCugTimestamp() {
        return mCugTimestamp;
    }

    /**
     * <p>
     * get the CUG Kms timestamp value.
     * </p>
     *
     * @return the CUG Kms timestamp value.
     */
    public long getCugKmsTimestamp() {
        return cugKmsTimestamp;
    }

}
