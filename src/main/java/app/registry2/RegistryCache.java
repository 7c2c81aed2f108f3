/*
 * Holds one static HashMap named function, shared by every user of this class.
 */
package app.registry2;

import java.util.HashMap;

public abstract class RegistryCache {
    public static final HashMap function = new HashMap<>();
}
