/*
 * Each operational-status constant carries a fixed string key read through getName, such as
 * "OperationalStatusId" for SERVER_ID.
 */
package com.dormeren.smartms.lib.core.constant;

import androidx.annotation.NonNull;

public enum CUGParameter$OperationalStatusEnum {
    CODE("Code"),
    SERVER_ID("OperationalStatusId"),
    COLOR("Color"),
    LABEL("Label"),
    DESCRIPTION("Description"),
    DEFAULT_FILTER("DefaultFilter");

    private String mName;

    CUGParameter$OperationalStatusEnum(String name) {
        mName = name;
    }

    /**
     * Returns the stored key, not Enum.name(): SERVER_ID.getName() gives "OperationalStatusId"
     * while SERVER_ID.name() gives "SERVER_ID".
     */
    @NonNull
    public String getName() {
        return mName;
    }


}
