/*
 * Builds at class load a table from PrimitiveKind ordinal to case numbers 1 to 8, BOOLEAN through
 * DOUBLE, for switch statements over PrimitiveKind.
 */
package app.runtime;

import types.PrimitiveKind;

public abstract class PrimitiveSwitchMap {
    public static final int[] $SwitchMap$types$PrimitiveKind;

    static {
        int[] mapping = new int[PrimitiveKind.values().length];
        // Each entry has its own try, so a constant missing at run time loses only its own entry,
        // which then stays 0 like any kind not listed.
        try {
            mapping[PrimitiveKind.BOOLEAN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[PrimitiveKind.CHAR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[PrimitiveKind.BYTE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[PrimitiveKind.SHORT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            // For example, the slot at INT.ordinal() holds 5, the case that INT selects.
            mapping[PrimitiveKind.INT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[PrimitiveKind.FLOAT.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[PrimitiveKind.LONG.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[PrimitiveKind.DOUBLE.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$types$PrimitiveKind = mapping;
    }
}
