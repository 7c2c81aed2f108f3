package com.dormeren.smartms.voip;

import java.security.InvalidParameterException;

/**
 * Defines the different types of sessions.
 */
public enum SessionType {

	/**
	 * Free call.
	 */
	FREECALL(nativeGetFreecall()),

    /**
     * Walkie-talkie call.
     */
    WALKIETALKIE(nativeGetWalkietalkie()),

    /**
     * Livestream call.
     */
    LIVESTREAM(nativeGetLivestream()),

    /**
     * Conference call.
     */
    CONFERENCE(nativeGetConference()),

    /**
     * Ambient listening call.
     */
    AMBIENT_LISTENING(nativeGetAmbientListening()),

	/**
	 * Phone call.
	 */
	PHONE(nativeGetPhone()),

    /**
     * MCX prearranged call.
     */
    MCX_PREARRANGED(nativeGetMcxPrearranged()),

    /**
     * MCX chat group call.
     */
    MCX_CHAT_GROUP_CALL(nativeGetMcxChatGroupCall()),

    /**
     * MCX private call.
     */
    MCX_PRIVATE(nativeGetMcxPrivate()),

    /**
     * MCX MONP group call.
     */
    MCX_MONP_GROUP_CALL(nativeGetMcxMonpGroupCall()),

    /**
     * Unknown type.
     */
    UNKNOWN(nativeGetUnknown());
	
	private final int mVal;

	SessionType(int value) {
		mVal = value;
	}

    /**
     * Gets a SessionType object from a String representation.
     * @param name String to convert.
     * @return The SessionType associated with the given name.
     * @throws InvalidParameterException if the value does not match any of the session type.
     */
	public static SessionType fromString(String name) {
		
		// Parsing is done in native code; a value that matches no constant throws
		// InvalidParameterException.
		return fromValue(valueFromString(name));
	}

    /**
     * Gets a SessionType object from an associated integer value.
     * @param value The value to convert.
     * @return The SessionType associated with the given value.
     * @throws InvalidParameterException if the value does not match any of the session type.
     */
	public static SessionType fromValue(int value) {
		
		// A linear scan in declaration order, so a duplicate native value resolves to the earlier
		// constant.
		for (SessionType SessionType : SessionType.values()) {
			
			if (SessionType.mVal == value) {
				
				return SessionType;
			}
		}
		
		throw new InvalidParameterException("Invalid value: " + value);
	}
	
	/**
	 * @return the native representation.
	 */
	public int getValue() {
		
		return mVal;
	}

	@Override
	public String toString() {
		
		// Returns the native string form, which need not match name(); round trips should go
		// through fromString.
		return nativeStringValue(mVal);
	}

    private native static int nativeGetFreecall();

    private native static int nativeGetWalkietalkie();

    private native static int nativeGetLivestream();

    private native static int nativeGetConference();

    private native static int nativeGetAmbientListening();

    private native static int nativeGetPhone();

    private native static int nativeGetMcxPrearranged();

    private native static int nativeGetMcxChatGroupCall();

    private native static int nativeGetMcxPrivate();

    private native static int nativeGetMcxMonpGroupCall();

    private native static int nativeGetUnknown();

	private native static int valueFromString(String name);

	private native static String nativeStringValue(int value);
}
