package com.dormeren.smartms.lib.security;

import com.dormeren.smartms.lib.security.logger.Logger;

/**
 * This class interfaces with the native library which checks an array
 * of paths for root binaries
 * 
 */
class NativeRootShellUtil {
	private final static String CLASS_NAME = "NRSU";
	public static boolean nativeLibraryLoaded = false;
	static {
		// Lets try to load the library.
		// if it goes wrong we can recover everything else
		try {
			// If the library fails to load, nativeLibraryLoaded stays false and callers skip the
			// native calls instead of hitting UnsatisfiedLinkError.
			System.loadLibrary("swrc");
			nativeLibraryLoaded = true;
		} catch (UnsatisfiedLinkError e) {
			Logger.error(CLASS_NAME, "Error!", e);
		}
	}

	public NativeRootShellUtil() {
	}


	/**
	 * Native; any result above zero is treated by SecurityUtil as a root finding.
	 */
	public native int checkForRoot(Object[] pathToCheck);

	public native void setLogDebugMessages(boolean logDebugMessages);
}
