package com.dormeren.smartms.lib.core.data.sync.item;

import app.util.ListUtils;

import com.google.gson.annotations.SerializedName;
import com.dormeren.smartms.lib.core.data.item.MyRulesPackageItem;

import java.util.List;

/**
 * Holds data retrieved from MyRulesList server response to build a new {@link MyRulesPackagesListMessage} model
 */
public class MyRulesPackagesListMessage {
    /**
     * The MyRule Packages last modification timestamp
     */
    @SerializedName("LastModificationDate")
    private long mLastModificationDate;

    /**
     * The MyRules Packages list
     */
    @SerializedName("MyRulesPackageList")
    private List<MyRulesPackageItem> mMyRulesPackageList;

    /**
     * Returns the MyRules packages last modification timestamp
     *
     * @return The MyRules Packages last modification timestamp
     */
    public long getLastModificationDate() {
        return mLastModificationDate;
    }

    /**
     * Return a list of existing MyRules packages
     *
     * @return A list of existing MyRules packages
     */
    public List<MyRulesPackageItem> getMyRulesPackageList() {
        // Returns a copy, so callers cannot change the stored package list. The list is only
        // filled by deserialization, since there is no setter.
        return ListUtils.copyList(mMyRulesPackageList);
    }
}
