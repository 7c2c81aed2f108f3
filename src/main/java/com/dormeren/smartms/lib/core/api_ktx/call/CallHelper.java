package com.dormeren.smartms.lib.core.api_ktx.call;

import app.util.debug.ValueMappers;

public abstract class CallHelper {

    /**
     * The order of the arguments matters: count and updater come first and master last, which is
     * not the order of the parameters.
     */
    public static int resolveCallValue(String master, int count, int updater) {
        return ValueMappers.hashIntsWithString(count, updater, master);
    }

}
