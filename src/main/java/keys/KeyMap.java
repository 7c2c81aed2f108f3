/*
 * Value wrapper around a Map whose equality, hash and text all come from that map, so two KeyMaps
 * over equal maps are equal.
 */
package keys;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class KeyMap {

    public static final KeyMap EMPTY;

    static {
        // EMPTY wraps an unmodifiable view of this map, so callers cannot add to the shared
        // instance.
        HashMap map = new HashMap<>();
        EMPTY = new KeyMap(Collections.unmodifiableMap(map));
    }

    public final Map map;

    public KeyMap(Map map) {
        this.map = map;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof KeyMap)) {
            return false;
        }
        KeyMap other = (KeyMap) obj;
        return this.map.equals(other.map);
    }

    @Override
    public int hashCode() {
        return this.map.hashCode();
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
