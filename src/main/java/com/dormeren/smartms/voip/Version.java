package com.dormeren.smartms.voip;

/**
 * Class for version or revision of the native library.
 */
public class Version {
    static {
        // Loads the native library before any native version method can be called.
        UA.loadLibrary();
    }

    /**
     * Get the native library version.
     * @return version, A String
     */
    public static native String getVersion();

    /**
     * Get the native library revision.
     * @return revision, a String
     */
    public static native String getRevision();

    /**
     * Get the extended version: the version followed by ".r" and the revision.
     * @return the version string
     */
    public static String getExtended() {
        // Example: version "2.1" and revision "345" give "2.1.r345".
        return getVersion() + ".r" + getRevision();
    }

    // Make it non instantiable class
    private Version() {
        throw new IllegalStateException("Utility class");
    }
}
