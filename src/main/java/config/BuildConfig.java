package config;

/**
 * The build configuration values that the Android build generates for a module; the Maven build
 * has no such step, so the one value read here is written out: the application id, the package
 * that the manifest names.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.dormeren.smartms";
}
