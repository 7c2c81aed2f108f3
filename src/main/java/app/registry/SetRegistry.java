package app.registry;

import java.util.HashSet;

/**
 * Holds one shared static HashSet, created once at class load.
 */
public final class SetRegistry {
    public static SetRegistry instance;
    public static final HashSet ALL;

    static {
        ALL = new HashSet();
    }
}
