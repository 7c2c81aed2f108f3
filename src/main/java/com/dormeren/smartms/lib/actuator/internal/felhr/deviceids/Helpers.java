package com.dormeren.smartms.lib.actuator.internal.felhr.deviceids;

import java.util.Arrays;

public class Helpers {

    // To look up a device we:
    //
    // 1) convert the Vendor ID and the Product ID contained in the device
    //    descriptor into one single long number
    // 2) sort the resulting array
    // 3) use Arrays.binarySearch to find out the entry we are interested in.
    public static long[] createTable(long... t) {
        // Sorts the caller's array in place and returns it, because binarySearch needs sorted
        // input.
        Arrays.sort(t);
        return t;
    }

    public static boolean exists(long[] table, int vendor, int product) {
        return Arrays.binarySearch(table, createDevice(vendor, product)) >= 0;
    }

    public static long createDevice(int dv, int dp) {
        // Vendor fills the high 32 bits. The mask stops a negative product from sign-extending:
        // vendor 1, product -1 gives 0x1_FFFFFFFF.
        return (long) dv << 32 | dp & 0xFF_FF_FF_FFL;
    }
}
