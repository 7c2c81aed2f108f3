/*
 * Plain data holder that Gson fills from a JSON object with "enabled" and "acceptedStatus" keys.
 * The boxed Boolean stays null when "enabled" is absent, and both list accessors go through
 * ListUtils.copyList.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import app.util.ListUtils;

import java.util.List;

public class StatusDisplay {

    @SerializedName("enabled")
    private Boolean mEnabled;
    @SerializedName("acceptedStatus")
    private List<String> mAcceptedStatusList;

    @Nullable
    public List<String> getAcceptedStatusList() {
        return ListUtils.copyList(mAcceptedStatusList);
    }

    @Nullable
    public Boolean getEnabled() {
        return mEnabled;
    }

    public void setAcceptedStatusList(@NonNull List<String> acceptedStatusList) {
        this.mAcceptedStatusList = ListUtils.copyList(acceptedStatusList);
    }

    public void setEnabled(@NonNull Boolean enabled) {
        this.mEnabled = enabled;
    }

}
