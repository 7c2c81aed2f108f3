/*
 * Holds one global insertion-ordered map, empty when the class loads.
 */
package cache;

import java.util.LinkedHashMap;

public abstract class ConfigCache {
    public static final LinkedHashMap SUSPEND_CONFIGS = new LinkedHashMap();
}
