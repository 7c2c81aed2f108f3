/*
 * A single static HashMap, created empty and shared by all code through this class.
 */
package lookup;

import java.util.HashMap;

public abstract class SharedMaps {
    public static final HashMap entries = new HashMap(0);
}
