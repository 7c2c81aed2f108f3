/*
 * Singleton holding a fixed version number, always 1, exposed through the shared INSTANCE.
 */
package app.util.version;

public final class AppVersion {

    public static final AppVersion INSTANCE = new AppVersion();
    public final int version;
    public AppVersion() {
        this.version = 1;
    }
}
