package com.dormeren.smartms.voip;

/**
 * Holds no members and cannot be instantiated.
 */
public final class Constants {

	/**
	 * Not meant to be instantiated.
	 */
	private Constants() {
	}

}
