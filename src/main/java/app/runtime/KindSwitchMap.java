/*
 * Builds at class load a table from Kind slot index to case numbers 1 to 6 for switch statements
 * over Kind.
 */
package app.runtime;

import kinds.Kind;

import java.util.LinkedHashMap;

public abstract class KindSwitchMap {
    public static final int[] $SwitchMap$kinds$Kind;

    static {
        // The array length follows Kind.values(), so the fixed indices below need at least six
        // constants; slots left unset keep 0.
        int[] mapping = new int[Kind.values().length];
        // Reading the map triggers Kind's initialization.
        try {
            LinkedHashMap entries = Kind.entryMap;
            // For example, mapping[2] = 1 means index 2 selects case 1; a NoSuchFieldError skips
            // only that entry.
            mapping[2] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            LinkedHashMap entries = Kind.entryMap;
            mapping[4] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            LinkedHashMap entries = Kind.entryMap;
            mapping[5] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            LinkedHashMap entries = Kind.entryMap;
            mapping[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            LinkedHashMap entries = Kind.entryMap;
            mapping[0] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            LinkedHashMap entries = Kind.entryMap;
            mapping[1] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$kinds$Kind = mapping;
    }
}
