package com.dormeren.smartms.voip;

import java.security.InvalidParameterException;

/**
 * Enumerates all SRTP keying protocols. These allow defining the way SRTP
 * session keys are exchanged.
 */
public enum SrtpKeyingProtocol {

    /**
     * Absence of SRTP keying protocol.
     */
    NONE(nativeGetSrtpKeyingProtocolNone()),

    /**
     * DTLS-SRTP keying protocol.
     */
    DTLS_SRTP(nativeGetSrtpKeyingProtocolDtlsSrtp()),

    /**
     * SDES keying protocol.
     */
    SDES(nativeGetSrtpKeyingProtocolSdes()),

    /**
     * UNIQUE KEY keying protocol.
     */
    UNIQUE_KEY(nativeGetSrtpKeyingProtocolUniqueKey()),

    /**
     * EXTERNAL keying protocol.
     */
    EXTERNAL(nativeGetSrtpKeyingProtocolExternal()),

    /**
     * HYBRID keying protocol.
     */
    HYBRID(nativeGetSrtpKeyingProtocolHybrid()),

    /**
     * Maximum keying protocol.
     */
    MAX(nativeGetSrtpKeyingProtocolMax());

    private final int mVal;

    private SrtpKeyingProtocol(int val) {
        mVal = val;
    }

    /**
     * Gets an {@link SrtpKeyingProtocol} object from a String value.
     *
     * @param srtpKeyingProtocol String representation of the {@link SrtpKeyingProtocol} to convert.
     * @return The {@link SrtpKeyingProtocol} associated with the given name.
     * @throws InvalidParameterException if the value does not match of one of the {@link SrtpKeyingProtocol}.
     */
    public static SrtpKeyingProtocol fromString(String srtpKeyingProtocol) {
        // Both the parsing and the value checking depend on native code, so this needs the library
        // loaded.
        int val = valueFromString(srtpKeyingProtocol);
        return fromValue(val);
    }

    /**
     * Gets a {@link SrtpKeyingProtocol} object from a integer value.
     *
     * @param srtpKeyingProtocol The value to convert.
     * @return The {@link SrtpKeyingProtocol} associated with the current value.
     * @throws InvalidParameterException If the value does not match of one of the {@link SrtpKeyingProtocol}.
     */
    public static SrtpKeyingProtocol fromValue(int srtpKeyingProtocol) {
        // If several constants share a native value, the first one declared is returned.
        for (SrtpKeyingProtocol keyingProtocol : SrtpKeyingProtocol.values()) {
            if (keyingProtocol.mVal == srtpKeyingProtocol) {
                return keyingProtocol;
            }
        }

        throw new InvalidParameterException("Invalid value: " + srtpKeyingProtocol);
    }

    /**
     * @return the native representation.
     */
    public int getValue() {
        return mVal;
    }

    @Override
    public String toString() {
        // The string comes from native code, not from the enum's name().
        return nativeStringValue(mVal);
    }

    private native static int nativeGetSrtpKeyingProtocolNone();

    private native static int nativeGetSrtpKeyingProtocolDtlsSrtp();

    private native static int nativeGetSrtpKeyingProtocolSdes();

    private native static int nativeGetSrtpKeyingProtocolUniqueKey();

    private native static int nativeGetSrtpKeyingProtocolExternal();

    private native static int nativeGetSrtpKeyingProtocolHybrid();

    private native static int nativeGetSrtpKeyingProtocolMax();

    private native static int valueFromString(String srtpKeyingProtocol);

    private native static String nativeStringValue(int value);
}
