/*
 * Formats byte arrays as readable text, writing each byte as "0x", two uppercase hex digits and a
 * trailing space.
 */
package com.dormeren.smartms.lib.actuator.internal.felhr.utils;

import androidx.annotation.Nullable;

public class HexData {

    private static final String HEXES = "0123456789ABCDEF";
    private static final String HEX_INDICATOR = "0x";
    private static final String SPACE = " ";

    private HexData() {
    }

    /**
     * Convert byte[] to hex string with an hex indicator
     *
     * @param raw Raw byte array
     * @return hex string
     */
    @Nullable
    public static String hexToString(@Nullable byte[] raw) {
        if (raw == null) return null;

        final StringBuilder hex = new StringBuilder(2 * raw.length);
        for (int i = 0; i <= raw.length - 1; i++) {
            byte b = raw[i];
            // Masking before shifting keeps sign extension out of the index, so byte -1 gives
            // (0xF0 >> 4) = 15 and 0x0F = 15, appending "0xFF "; an empty array returns "".
            hex.append(HEX_INDICATOR)
                    .append(HEXES.charAt((b & 0xF0) >> 4))
                    .append(HEXES.charAt((b & 0x0F)))
                    .append(SPACE);
        }
        return hex.toString();
    }

}
