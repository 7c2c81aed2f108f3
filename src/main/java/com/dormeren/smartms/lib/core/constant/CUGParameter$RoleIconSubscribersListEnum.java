/*
 * Pairs each role-icon subscriber constant with a string key read through getName: "Msisdn" or
 * "RoleIconId".
 */
package com.dormeren.smartms.lib.core.constant;

import androidx.annotation.NonNull;

public enum CUGParameter$RoleIconSubscribersListEnum {
    MSISDN("Msisdn"),
    ROLE_ICON_ID("RoleIconId");

    private String mName;

    CUGParameter$RoleIconSubscribersListEnum(String name) {
        mName = name;
    }

    @NonNull
    public String getName() {
        return mName;
    }

}
