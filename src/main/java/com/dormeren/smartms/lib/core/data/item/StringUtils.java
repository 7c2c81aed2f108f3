package com.dormeren.smartms.lib.core.data.item;

import androidx.fragment.app.M0_2;

public abstract class StringUtils {
    /**
     * This passes all five arguments unchanged, in the same order, to M0_2.m and returns its
     * builder.
     */
    public static StringBuilder buildString(String first, boolean firstFlag, String second, boolean secondFlag, String third) {
        return M0_2.m(first, firstFlag, second, secondFlag, third);
    }
}
