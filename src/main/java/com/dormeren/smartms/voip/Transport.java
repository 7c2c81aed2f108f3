package com.dormeren.smartms.voip;

import java.security.InvalidParameterException;

/**
 * Defines the different type of transport accepted.
 */
public enum Transport {
	
	/**
	 * UDP transport.
	 */
	UDP(nativeGetUdp()), 
	/**
	 * TCP transport.
	 */
	TCP(nativeGetTcp()),
	/**
	 * TLS transport.
	 */
	TLS(nativeGetTls()),
    /**
     * UNKNOWN transport type
     */
    UNKNOWN(nativeGetUnknown());
	
	/**
	 * The native value that setTransport sends and getTransport maps back.
	 */
	private final int mVal;
	
	private Transport(int value){
		mVal = value;
	}
	
	/**
	 * Gets a VoIP transport object from a String value.
	 * 
	 * @param name                  String to convert.
	 * @return the A corresponding transport object from String name.
	 * @throws InvalidParameterException if the given value does not match of one of the
	 *                                   transports available.
	 */
	public static Transport fromString(String name) {

		int val = valueFromString(name);

		return fromValue(val);
	}
	
	/**
	 * Gets a VoIP transport object from an associated integer value.
	 * 
	 * @param value 			  The value to convert.
	 * @return The transport object associated with integer value.
	 * @throws InvalidParameterException
	 *             If the value does not match of one of the transport available.
	 */
	public static Transport fromValue(int value) {

		// UNKNOWN matches only its own native value; any other value throws instead of falling
		// back to it.
		for (Transport transport : Transport.values()) {

			if (transport.mVal == value) {

				return transport;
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

		return nativeStringValue(mVal);
	}
	
	private native static int nativeGetUdp();

	private native static int nativeGetTcp();

	private native static int nativeGetTls();

    private native static int nativeGetUnknown();

	private native static int valueFromString(String transport);

	private native static String nativeStringValue(int aTransport);
}
