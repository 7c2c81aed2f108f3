/*
 * Maps the DTMF keys and the flash signal to integer codes that native getters supply when the
 * enum class initialises. The native library must therefore be loaded before any constant is first
 * used, or initialisation fails with a link error. fromValue turns a code back into a constant,
 * and toString asks native code for the display text.
 */
package com.dormeren.smartms.voip.call;

import java.security.InvalidParameterException;

public enum Dtmf {
    /**
     * Digit 0
     */
    DTMF_0(nativeGetDtmf0()),
    /**
     * Digit 1
     */
    DTMF_1(nativeGetDtmf1()),
    /**
     * Digit 2
     */
    DTMF_2(nativeGetDtmf2()),
    /**
     * Digit 3
     */
    DTMF_3(nativeGetDtmf3()),
    /**
     * Digit 4
     */
    DTMF_4(nativeGetDtmf4()),
    /**
     * Digit 5
     */
    DTMF_5(nativeGetDtmf5()),
    /**
     * Digit 6
     */
    DTMF_6(nativeGetDtmf6()),
    /**
     * Digit 7
     */
    DTMF_7(nativeGetDtmf7()),
    /**
     * Digit 8
     */
    DTMF_8(nativeGetDtmf8()),
    /**
     * Digit 9
     */
    DTMF_9(nativeGetDtmf9()),

    /**
     * Digit '*'
     */
    DTMF_STAR(nativeGetDtmfStar()),
    /**
     * Digit '#'
     */
    DTMF_POUND(nativeGetDtmfPound()),
    /**
     * Digit A
     */
    DTMF_A(nativeGetDtmfA()),
    /**
     * <p/>
     * Digit B
     */
    DTMF_B(nativeGetDtmfB()),

    /**
     * <p/>
     * Digit C
     */
    DTMF_C(nativeGetDtmfC()),
    /**
     * <p/>
     * Digit D
     */
    DTMF_D(nativeGetDtmfD()),
    /**
     * <p/>
     * Flash
     */
    FLASH(nativeGetFlash());

    private static native int nativeGetDtmf0();

    private static native int nativeGetDtmf1();

    private static native int nativeGetDtmf2();

    private static native int nativeGetDtmf3();

    private static native int nativeGetDtmf4();

    private static native int nativeGetDtmf5();

    private static native int nativeGetDtmf6();

    private static native int nativeGetDtmf7();

    private static native int nativeGetDtmf8();

    private static native int nativeGetDtmf9();

    private static native int nativeGetDtmfA();

    private static native int nativeGetDtmfB();

    private static native int nativeGetDtmfC();

    private static native int nativeGetDtmfD();

    private static native int nativeGetDtmfPound();

    private static native int nativeGetDtmfStar();

    private static native int nativeGetFlash();

    private static native String nativeStringValue(int value);

    /**
     * Native code for this key, fixed at class initialisation.
     */
    private final int mVal;

    Dtmf(int val) {
        mVal = val;
    }

    /**
     * Linear scan over the 17 constants. If two native getters returned equal codes, the first
     * match in declaration order wins, and a code no constant holds throws
     * InvalidParameterException.
     */
    public static Dtmf fromValue(int val) {
        for (Dtmf localValue : values()) {
            if (localValue.getValue() == val) return localValue;
        }
        throw new java.security.InvalidParameterException(
                "Mcptt.Event.fromValue Invalid value: " + val);
    }

    public int getValue() {
        return mVal;
    }

    @Override
    public String toString() {
        // The text comes from native code rather than the constant name, so name() and toString()
        // can differ.
        return nativeStringValue(mVal);
    }
}
