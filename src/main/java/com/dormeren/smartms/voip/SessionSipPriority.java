package com.dormeren.smartms.voip;

import java.security.InvalidParameterException;

/**
 * Defines the priority levels of a session.
 */
public enum SessionSipPriority {
	/**
	 * Non-urgent priority.
	 */
	NON_URGENT(nativeGetNonUrgent()), 
	/**
	 * Normal priority.
	 */
	NORMAL(nativeGetNormal()), 
	/**
	 * Urgent priority.
	 */
	URGENT(nativeGetUrgent()), 
	/**
	 * Emergency priority.
	 */
	EMERGENCY(nativeGetEmergency()),
    /**
	 * Undefined session priority.
	 */
    UNKNOWN(nativeGetUnknown());
	
	private final int mVal;
	
	private SessionSipPriority(int value){
		mVal = value;
	}
	
	/**
	 * Gets a SessionSipPriority object from a String representation.
	 * 
	 * @param name                  String to convert.
	 * @return The Session Sip Priority associated with then parsed string
	 * @throws InvalidParameterException if the value does not match
	 *                                   any of the Session Sip Priorities.
	 */
	public static SessionSipPriority fromString(String name) {

		// The name is resolved in native code; a name it does not map falls through to the
		// fromValue check.
		int val = valueFromString(name);

		return fromValue(val);
	}
	
	/**
	 * Gets a SessionSipPriority object from a integer value.
	 * 
	 * @param   value               The value to convert.
	 * @return	The Session Sip Priority associated with the current value
	 * @throws InvalidParameterException
	 *             If the value does not match of one of the Session Sip Priorities.
	 */
	public static SessionSipPriority fromValue(int value) {

		// A linear scan; if native code gave two constants the same value, the one declared first
		// wins.
		for (SessionSipPriority keyingProtocol : SessionSipPriority.values()) {

			if (keyingProtocol.mVal == value) {

				return keyingProtocol;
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
		
		// The text comes from native code, not from the constant's name(), so it may differ from
		// it.
		return nativeStringValue(mVal);
	}

	private native static int nativeGetNonUrgent();

	private native static int nativeGetNormal();

	private native static int nativeGetUrgent();

	private native static int nativeGetEmergency();

	private native static int nativeGetUnknown();

	private native static int valueFromString(String name);

	private native static String nativeStringValue(int aValue);
}
