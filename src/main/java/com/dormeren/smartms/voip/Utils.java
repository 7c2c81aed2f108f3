/*
 * Helpers for searching byte arrays for a pattern, fetching the default display through the window
 * manager, matching one device model, and calling native hooks, plus an enum whose integer values
 * come from native code.
 */
package com.dormeren.smartms.voip;

import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.security.InvalidParameterException;

/**
 * Class containing miscellaneous utility functions.
 */
public class Utils {

    /**
     * Returns the first index at or after offset where pattern starts in buff, or -1 when either
     * array is null or no match fits; e.g. buff {1,2,3,2,3}, offset 2, pattern {2,3}: index 2
     * holds 3, index 3 holds 2 then 3, so the result is 3.
     */
    public static int find(byte[] buff, int offset, byte[] pattern) {
        if (buff == null || pattern == null) {
            return -1;
        }
        if (pattern.length > buff.length - offset) {
            return -1;
        }
        // Stopping at buff.length - pattern.length keeps each startsWith comparison inside buff.
        for (int i = offset; i <= buff.length - pattern.length; i++) {
            if (startsWith(buff, i, pattern)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Compares pattern byte by byte against buff from offset, stopping at the first mismatch; a
     * pattern longer than the bytes left after offset returns false before any index is read.
     */
    public static boolean startsWith(byte[] buff, int offset, byte[] pattern) {
        if (buff == null || pattern == null) {
            return false;
        }
        if (pattern.length > buff.length - offset) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (buff[i + offset] != pattern[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Get the default display.
     * <p>
     * Convenience function to get the default display through the window manager.
     * Any exception is logged and null is returned.
     * 
     * @param context  the application context
     * @return display  the default display
     */
    static public Display getDefaultDisplay(Context context) {
        Display display = null;
        try {
            display = Utils.getDeprecatedDisplay(context);
        } catch (Exception exc) {
            Log.dbg("Exception: " + exc.toString()); 
        }
        return display;
    }
    
    /**
     * Get a display using a deprecated method. 
     * 
     * @param context  the application context
     * @return        the deprecated display
     */
    static private Display getDeprecatedDisplay(Context context) {
        WindowManager windowManager = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
        if (windowManager == null) {
            Log.dbg("Failed to get window manager");
            return null;
        }
        return windowManager.getDefaultDisplay();
    }
    
    static public native void printNonUtf();

    public static boolean isTeloM5() {
        // Both manufacturer and model must match, ignoring case.
        return Build.MANUFACTURER.equalsIgnoreCase("TOKIE") && Build.MODEL.equalsIgnoreCase("TELO_M5");
    }

    static public native boolean crash();

    /**
     * Each constant reads its integer from a native getter when the enum initializes, so the
     * native library must already be loaded at first use.
     */
    public enum Check {
        CHECK_NO(nativeGetCheckNo()),
        CHECK_IF_AVAILABLE(nativeGetCheckIfAvailable()),
        CHECK_FORCE(nativeGetCheckForce())
        ;

        private final int mVal;

        Check(int val) {
            mVal = val;
        }

        /**
         * Linear scan in declaration order, so if native getters return equal values the earlier
         * constant wins; an unknown value throws InvalidParameterException.
         */
        public static Check fromValue(int value) {
            for (Check s : Check.values()) {
                if (s.mVal == value) {
                    return s;
                }
            }
            throw new InvalidParameterException("Parameters.Check.fromValue could not find check: " + value);
        }

        public int getValue() {
            return mVal;
        }

        @Override
        public String toString() {
            // The display name comes from native code for the stored value, not from the Java
            // constant name.
            return nativeStringValue(mVal);
        }

        private static native int nativeGetCheckNo();
        private static native int nativeGetCheckIfAvailable();
        private static native int nativeGetCheckForce();
        private static native String nativeStringValue(int value);
    }
}
