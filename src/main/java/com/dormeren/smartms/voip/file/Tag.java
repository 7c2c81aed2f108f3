/*
 * Lists the metadata tags a TagRetriever can read. Each tag's int code is taken from native code
 * when the enum initialises. getValue supplies that code to native lookups, getTag maps a code
 * back to a constant, and toString asks native code for the tag's text.
 */
package com.dormeren.smartms.voip.file;

public enum Tag {
	/**
	 * Each code comes from a native getter at class initialisation, so the native library must be
	 * loaded first.
	 */
	SESSION_ID(nativeGetSessionId()),
	BURST_START(nativeGetBurstStart()),
	FLOOR_OWNER_MSISDN(nativeGetFloorOwnerMsisdn()),
	FLOOR_OWNER_ALIAS(nativeGetFloorOwnerAlias()),
	FLOOR_OWNER_FIRSTNAME(nativeGetFloorOwnerFirstname()),
	FLOOR_OWNER_LASTNAME(nativeGetFloorOwnerLastname());
	
	/***************
	 * NATIVE PART *
	 ***************/
	private static native int nativeGetSessionId();
	private static native int nativeGetBurstStart();
	private static native int nativeGetFloorOwnerMsisdn();
	private static native int nativeGetFloorOwnerAlias();
	private static native int nativeGetFloorOwnerFirstname();
	private static native int nativeGetFloorOwnerLastname();
	private static native String tagToString(int tagValue);
	
	/*******************
	 * CONSTRUCTOR     *
	 *******************/
	Tag(int val) {
		mVal = val;
	}
	
	/**
	 * Linear search; a code no constant carries returns null.
	 */
	public static Tag getTag(int val) {
		for (Tag t: Tag.values()) {
			if (t.mVal == val) {
				return t;
			}
		}
		return null;
	}
	
	public int getValue() {
		return mVal;
	}
	
	@Override
	public String toString() {
		// Uses native text rather than the constant name.
		return tagToString(mVal);
	}

	/*******************
	 * PRIVATE MEMBERS *
	 *******************/
	private final int mVal;
}
