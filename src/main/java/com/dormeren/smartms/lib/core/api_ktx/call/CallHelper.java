package com.dormeren.smartms.lib.core.api_ktx.call;

import app.util.debug.ValueMappers;

public abstract class CallHelper {

    /**
     * The order of the arguments matters: count and updater come first and master last, which is
     * not the order of the parameters.
     */
    public static int resolveCallValue(String master, int count, int updater) {
        return ValueMappers.INSTANCE.hashStringInt(count, updater, master);
    }

    /**
     * One step of a generated hashCode: the value's hash (0 for null) added to the running
     * result, times the multiplier.
     */
    public static int combine(Object value, int result, int multiplier) {
        return ((value == null ? 0 : value.hashCode()) + result) * multiplier;
    }
}
