package app.registry;

import java.util.HashSet;

/**
 * Holds one shared static HashSet, created once at class load: the registered headset listeners.
 */
public final class SetRegistry {
    public static SetRegistry instance;
    public static final HashSet listeners;

    static {
        listeners = new HashSet();
    }
}
