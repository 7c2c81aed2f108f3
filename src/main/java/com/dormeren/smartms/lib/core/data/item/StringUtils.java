package com.dormeren.smartms.lib.core.data.item;

public abstract class StringUtils {
    /**
     * A builder holding the five arguments appended in order.
     */
    public static StringBuilder buildString(String first, boolean firstFlag, String second, boolean secondFlag, String third) {
        return new StringBuilder(first).append(firstFlag).append(second).append(secondFlag).append(third);
    }
}
